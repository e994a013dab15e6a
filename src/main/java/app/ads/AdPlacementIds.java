/*
 * Returns fixed identifier strings for ad screens. Methods named Default always return one id.
 * Most matching Interstitial methods return that id only for some launcherStyle values and null
 * otherwise. A few methods choose a numbered variant uniformly with java.util.Random.
 */
package app.ads;

import java.util.Random;

public class AdPlacementIds {
   public static String getTriangleId() {
      // nextInt(3) gives 0..2, so the suffix is 1, 2 or 3.
      int random = (new Random()).nextInt(3);
      return "garvonia_triangle_" + (random + 1);
   }

   public static String getNativeUnitId() {
      return "garvonia_native_unit_2";
   }

   public static String getPortraitLandscapeInterstitial() {
      // Only launcherStyle 0 yields an id; every other style gives null.
      return AdConfig.getInstance().launcherStyle == 0 ? "garvonia_interstitial_p_l_1" : null;
   }

   public static String getPortraitLandscapeDefault() {
      return "garvonia_interstitial_p_l_1";
   }

   public static String getLandscapeLandscapeInterstitial() {
      // Styles 0 and 1 give the same id; style 2 and any other value give null.
      return AdConfig.getInstance().launcherStyle == 0 ? "garvonia_interstitial_l_l_1" : (AdConfig.getInstance().launcherStyle == 1 ? "garvonia_interstitial_l_l_1" : (AdConfig.getInstance().launcherStyle == 2 ? null : null));
   }

   public static String getLandscapeLandscapeDefault() {
      return "garvonia_interstitial_l_l_1";
   }

   public static String getPortraitPortraitInterstitial() {
      // The tablet check comes first, so tablets get variant 2 whatever launcherStyle is. Styles 0
      // and 1 pick variant 1 or 2, style 2 gives variant 1, and others give null.
      if (DeviceChecker.isTablet(AdPlacements.getApp().getContext())) {
         return "garvonia_interstitial_p_p_2";
      } else if (AdConfig.getInstance().launcherStyle == 0) {
         int random = (new Random()).nextInt(2);
         return "garvonia_interstitial_p_p_" + (random + 1);
      } else if (AdConfig.getInstance().launcherStyle == 1) {
         int random = (new Random()).nextInt(2);
         return "garvonia_interstitial_p_p_" + (random + 1);
      } else {
         return AdConfig.getInstance().launcherStyle == 2 ? "garvonia_interstitial_p_p_1" : null;
      }
   }

   public static String getPortraitPortraitRandom() {
      // Same as above without the launcherStyle check: phones always get variant 1 or 2.
      if (DeviceChecker.isTablet(AdPlacements.getApp().getContext())) {
         return "garvonia_interstitial_p_p_2";
      } else {
         int random = (new Random()).nextInt(2);
         return "garvonia_interstitial_p_p_" + (random + 1);
      }
   }

   public static String getLandscapePortraitInterstitial() {
      return AdConfig.getInstance().launcherStyle == 0 ? "garvonia_interstitial_l_p_1" : (AdConfig.getInstance().launcherStyle == 1 ? "garvonia_interstitial_l_p_1" : (AdConfig.getInstance().launcherStyle == 2 ? null : null));
   }

   public static String getLandscapePortraitDefault() {
      return "garvonia_interstitial_l_p_1";
   }

   public static String getPortraitSquareInterstitial() {
      // As with the other square and portrait-landscape getters, only style 0 gives an id.
      return AdConfig.getInstance().launcherStyle == 0 ? "garvonia_interstitial_p_s_1" : null;
   }

   public static String getPortraitSquareDefault() {
      return "garvonia_interstitial_p_s_1";
   }

   public static String getLandscapeSquareInterstitial() {
      return AdConfig.getInstance().launcherStyle == 0 ? "garvonia_interstitial_l_s_1" : null;
   }

   public static String getLandscapeSquareDefault() {
      return "garvonia_interstitial_l_s_1";
   }

   public static String getPortraitFbInterstitial() {
      return "garvonia_interstitial_p_fb_2";
   }

   public static String getLandscapeFbInterstitial() {
      return "garvonia_interstitial_l_fb";
   }

   public static String getBannerId() {
      return "garvonia_banner_1";
   }

   public static String getBannerFbId() {
      return "garvonia_banner_fb";
   }

   public static String getExitNoAdId() {
      return "garvonia_exit_noad_1";
   }

   public static String getExitLandscapeSquareId() {
      return "garvonia_exit_l_s_1";
   }

   public static String getExitLandscapeLandscapeId() {
      return "garvonia_exit_l_l_1";
   }

   public static String getExitPortraitPortraitId() {
      return "garvonia_exit_p_p_1";
   }

   public static String getExitPortraitSquareId() {
      return "garvonia_exit_p_s_1";
   }

   public static String getExitPortraitLandscapeId() {
      return "garvonia_exit_p_l_1";
   }
}
