/*
 * Shared rule fields read from the config's rule arrays.
 */
package app.ads;

public class AdRule {
   public String condition;
   public int priority;
   public String order;
   public String video;
   public String weight;
   public String fillPriority;
   public String ecpmLevel;
}
