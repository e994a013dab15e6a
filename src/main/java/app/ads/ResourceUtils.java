package app.ads;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package, since the SDK has no R class of its
 * own. A missing name gives 0.
 */
public class ResourceUtils {

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getStyleId(String name) {
        return getId(name, "style");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static String getString(String name) {
        // A missing name gives id 0, and getString then throws Resources.NotFoundException.
        return AdPlacements.getInstance().getContext().getString(getStringId(name));
    }

    private static int getId(String name, String type) {
        Context context = AdPlacements.getInstance().getContext();
        // Names are searched in the app's own package, so the SDK's resources must be part of the
        // app.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
