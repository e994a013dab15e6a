/*
 * Reads the display metrics of the context held by AdPlacements and caches them in static fields,
 * then derives a banner size class and small-screen, landscape and tablet flags from them. init()
 * must run before the getters give real values; until then density and the pixel sizes are 0 and
 * adSize is ADSIZE_UNIT_320. getBannerSize turns the cached size class, orientation and density
 * into a type code and a pixel width and height.
 */
package com.garvonia.lib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.ads.AdPlacements;

public class AdSize {
	private static float density = 0;
	private static float widthDensity;
	private static float heightDensity;
	private static AdBannerSize adSize = AdBannerSize.ADSIZE_UNIT_320;
	private static boolean smallScreen = false;
	private static boolean landscape = false;
	private static float widthPixels = 0;
	private static float heightPixels = 0;

	public static boolean isTablet = false;

	public enum AdBannerSize {
		ADSIZE_UNIT_320, ADSIZE_UNIT_468, ADSIZE_UNIT_728
	}

	/**
	 * ads 广告初始化
	 * */
	public static void init() {
		Context context = AdPlacements.getInstance().getContext();
		/* Get current device density */
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		setDensity(metrics.density);

		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		// Scale factors against a 320x480 pixel base; for example, a 1080x1920 screen gives 3.375
		// and 4.0.
		widthDensity = widthPixels / 320f;
		heightDensity = heightPixels / 480f;

		// This is the width in dp. For example, 1080 px at density 3.0 gives 360, which picks
		// ADSIZE_UNIT_320; a width under 320 dp also falls back to ADSIZE_UNIT_320.
		int deviceWidth = (int)(widthPixels / density);
		
		if (deviceWidth >= 320 && deviceWidth < 468) {
			setAdSize(AdBannerSize.ADSIZE_UNIT_320);
		} else if (deviceWidth >= 468 && deviceWidth < 728) {
			setAdSize(AdBannerSize.ADSIZE_UNIT_468);
		} else if (deviceWidth >= 728) {
			setAdSize(AdBannerSize.ADSIZE_UNIT_728);
		} else {
			setAdSize(AdBannerSize.ADSIZE_UNIT_320);
		}
		/* Check if screen is small. */
		if (widthPixels == 240 && heightPixels == 320) {
			smallScreen = true;
		}
		if (heightPixels == 240 && widthPixels == 320) {
			smallScreen = true;
		}
		/* Check if screen is in landscape mode. */
		if (widthPixels > heightPixels) {
			landscape = true;
		} else {
			landscape = false;
		}
		// The diagonal in pixels is divided by density times 160 to give inches. For example,
		// 1080x1920 at density 3.0 gives about 2202.9 / 480, or 4.59 inches, so it is not a
		// tablet.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);
		double screenInches = Math.sqrt(x + y) / (dm.density * DisplayMetrics.DENSITY_DEFAULT);// 屏幕尺寸
		isTablet = screenInches > 7.0d;
	}

	public static float getHeightDensitiy() {
		return heightDensity;
	}

	public static float getWidthDensity() {
		return widthDensity;
	}

	public static float getDensity() {
		return density;
	}

	private static void setDensity(float density) {
		AdSize.density = density;
	}

	public static AdBannerSize getAdSize() {
		return adSize;
	}

	private static void setAdSize(AdBannerSize adSize) {
		AdSize.adSize = adSize;
	}

	public static boolean isSmallScreen() {
		return smallScreen;
	}

	public static boolean isLandscape() {
		return landscape;
	}

	/**
	 * True when the cached screen is at least 480x800 in either orientation.
	 */
	public static boolean isNativeScreenWithBanner() {
		 return (getWidthPixels() >= 480 && getHeightPixels() >= 800)
		 || (getWidthPixels() >= 800 && getHeightPixels() >= 480);
	}

	public static int getWidthPixels() {
		return (int)widthPixels;
	}

	public static int getHeightPixels() {
		return (int)heightPixels;
	}

	/**
	 * Returns {type code, width px, height px}, where the code is 0 for 468, 1 for 728 and 2 for
	 * 320. Landscape uses a fixed dp width scaled by density, and portrait uses the full screen
	 * width. For example, the 320 class in portrait at 1080 px and density 3.0 gives {2, 1080,
	 * 150}.
	 */
	public static int[] getBannerSize() {
		int[] size = new int[3];
		if (getAdSize() == AdBannerSize.ADSIZE_UNIT_468) {
			if (isLandscape()) {
				size[1] = (int)(320 * getDensity());
				size[2] = (int)(50 * getDensity());
			} else {
				size[1] = getWidthPixels();
				size[2] = (int)(60 * getDensity());
			}
			size[0] = 0;
		} else if (getAdSize() == AdBannerSize.ADSIZE_UNIT_728) {
			if (isLandscape()) {
				size[1] = (int)(400 * getDensity());
				size[2] = (int)(72 * getDensity());
			} else {
				size[1] = getWidthPixels();
				size[2] = (int)(72 * getDensity());
			}
			size[0] = 1;
		} else {
			if (isLandscape()) {
				size[1] = (int)(320 * getDensity());
				size[2] = (int)(50 * getDensity());
			} else {
				size[1] = getWidthPixels();
				size[2] = (int)(50 * getDensity());
			}
			size[0] = 2;
		}
		return size;
	}

}
