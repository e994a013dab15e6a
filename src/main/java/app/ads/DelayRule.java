/*
 * Raw delay strategy strings later split into key:value maps.
 */
package app.ads;

public class DelayRule extends AdRule {
   public String posWeight;
   public String startPos;
   public String delayTime;
   public String delayType;
}
