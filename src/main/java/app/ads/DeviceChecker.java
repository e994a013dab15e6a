package app.ads;

import android.content.Context;

import com.garvonia.lib.utils.AdSize;

/**
 * Screen facts for the ad dialogs, read from what AdSize measured when the SDK started.
 */
class DeviceChecker {

    static boolean isTablet(Context context) {
        // The context is unused; AdSize measured this when the SDK started.
        return AdSize.isTablet;
    }

    static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5 +
        // 0.5, giving 28 px.
        return (int) (dp * AdSize.getDensity() + 0.5f);
    }

    static int screenWidth(Context context) {
        return AdSize.getWidthPixels();
    }

    static int screenHeight(Context context) {
        return AdSize.getHeightPixels();
    }

    /**
     * An image suits this screen when its shape agrees with its orientation ("l" wide, "p" tall,
     * "s" square) and its longer side is at most twice the screen's longer side.
     */
    static boolean matchesResolution(Context context, int width, int height, String orientation) {
        // Any other orientation, including null, fails the shape check.
        boolean shaped = "l".equals(orientation) ? width > height
                : "p".equals(orientation) ? height > width
                : "s".equals(orientation) && width == height;
        int screen = Math.max(screenWidth(context), screenHeight(context));
        // On a 1080x1920 screen, a 3840x2160 "l" image passes (3840 <= 3840), but a 4000x2000 one
        // does not.
        return shaped && Math.max(width, height) <= screen * 2;
    }
}
