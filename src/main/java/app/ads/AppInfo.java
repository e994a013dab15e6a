/*
 * Plain holder for one appinfo entry from the config.
 */
package app.ads;

public class AppInfo {
   public String name;
   public String uri;
   public String pkgName;
   public String webUrl;
}
