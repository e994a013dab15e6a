/*
 * Plain holder for one click rule's raw strings from the config.
 */
package app.ads;

public class AdActionRule extends AdRule {
   public String fbNative;
   public String showClose;
   public String actionWeight;
   public String hideClose;
   public String clickCtrl;
}
