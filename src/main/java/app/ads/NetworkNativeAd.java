package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * A native ad from a network SDK reached by reflection, drawn into the native unit layout. One ad
 * is held at a time; it counts as loaded until getView() hands it out.
 */
abstract class NetworkNativeAd extends ViewNativeAd {

    private final String network;
    private Object ad;
    private View adView;
    /**
     * True from a successful render() until the next getView().
     */
    private boolean loaded = false;

    NetworkNativeAd(String network) {
        this.network = network;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Hands out the last drawn view; the ad is then used up until the next render.
     */
    @Override
    public View getView() {
        // The last view is handed out even after the ad is used up.
        shownView = adView;
        if (loaded) {
            loaded = false;
            // onShown fires only on the first getView() after each render.
            onShown(ad);
        }
        return shownView;
    }

    /**
     * Called once when the ad's view is handed out.
     */
    void onShown(Object ad) {
    }

    /**
     * Called when the ad's view is clicked.
     */
    void onClick(View view, Object ad) {
    }

    /**
     * Inflates the native unit for one ad and fills it; a null ad only logs and leaves the old
     * state as it was.
     */
    void render(Context context, final Object ad, String title, String desc, String iconUrl, String imageUrl, String action) {
        if (ad == null) {
            // A null ad keeps any earlier loaded ad and view.
            Logger.log(network, AdSdk.TYPE_NATIVE, "no ad");
            return;
        }
        try {
            // Inflated with no parent; it is attached later by whoever shows it.
            View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(AdPlacementIds.getNativeUnitId()), null);
            ((TextView) view.findViewById(ResourceUtils.getViewId("nativeAdTitle"))).setText(title);
            ((TextView) view.findViewById(ResourceUtils.getViewId("nativeAdDesc"))).setText(desc);
            ((TextView) view.findViewById(ResourceUtils.getViewId("nativeAdCallToAction"))).setText(action);
            // A null URL leaves the layout's default image in place.
            showImage(iconUrl, view.findViewById(ResourceUtils.getViewId("nativeAdIcon")));
            showImage(imageUrl, view.findViewById(ResourceUtils.getViewId("nativeAdMedia")));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(network, AdSdk.TYPE_NATIVE, "click");
                    NetworkNativeAd.this.onClick(v, ad);
                }
            });
            // State is replaced only after the view is fully filled, so a failure midway keeps the
            // previous ad.
            this.ad = ad;
            this.adView = view;
            loaded = true;
            Logger.log(network, AdSdk.TYPE_NATIVE, "load success");
        } catch (Exception e) {
            Logger.log(network + " native render e", e);
        }
    }

    private static void showImage(String url, View view) {
        if (url != null) {
            AdSdk.getImageLoader().displayImage(url, (ImageView) view);
        }
    }

    /**
     * Calls a public method by name and argument count. SDK ad objects are often of non-public
     * classes, so the method is made accessible first. A null target or any failure gives null.
     */
    static Object call(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            // getMethods() lists public methods, inherited ones included; the first match by name
            // and argument count wins, and argument types are not checked.
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    // Needed when the declaring class is not public, even though the method is.
                    method.setAccessible(true);
                    // A mismatched argument type throws here and is caught, giving null.
                    return method.invoke(target, args);
                }
            }
        } catch (Exception e) {
            Logger.log(name + " e", e);
        }
        // Also reached when no method matches; that case is not logged.
        return null;
    }

    /**
     * Like call() with no arguments, but gives the result as a string.
     */
    static String text(Object target, String name) {
        Object value = call(target, name);
        // A method that returns null and a failed call both give null.
        return value == null ? null : value.toString();
    }
}
