/*
 * Adds the ad type a weight rule targets, or "default".
 */
package app.ads;

public class AdWeightRule extends AdRule {
   public String adType;
}
