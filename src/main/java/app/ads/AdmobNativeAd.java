package app.ads;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Google Mobile Ads native ad by reflection. The request is asynchronous: the ad is drawn when
 * the SDK calls back, and isLoaded() stays false until then. Failed requests are not reported,
 * since the SDK's failure listener is an abstract class a proxy cannot implement.
 */
class AdmobNativeAd extends NetworkNativeAd {
    private static AdmobNativeAd instance = new AdmobNativeAd();

    private AdmobNativeAd() {
        super("admob");
    }

    static NativeAd getInstance() {
        return instance;
    }

    @Override
    public void load(final Context context, VideoAd config) {
        try {
            Class builderClass = Class.forName("com.google.android.gms.ads.AdLoader$Builder");
            Class listenerClass = Class.forName("com.google.android.gms.ads.nativead.NativeAd$OnNativeAdLoadedListener");
            Class loaderClass = Class.forName("com.google.android.gms.ads.AdLoader");
            Object builder = builderClass.getConstructor(Context.class, String.class).newInstance(context, config.unitId);
            // A proxy can implement this listener because it is an interface. It is built with the
            // listener class's own loader so the interface type resolves.
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Object methods such as equals, hashCode and toString called on the
                            // proxy are answered by the handler itself.
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            // Every other method returns null. That is only valid for void
                            // methods; a primitive return type would fail on null.
                            if (method.getName().equals("onNativeAdLoaded")) {
                                // args[0] is the loaded native ad. The context was captured from
                                // load().
                                show(context, args[0]);
                            }
                            return null;
                        }
                    });
            // The listener must be registered before build() creates the loader.
            builderClass.getMethod("forNativeAd", listenerClass).invoke(builder, listener);
            Object loader = builderClass.getMethod("build").invoke(builder);
            loaderClass.getMethod("loadAd", Class.forName("com.google.android.gms.ads.AdRequest"))
                    .invoke(loader, AdmobInterstitialAd.newRequest());
        } catch (ClassNotFoundException e) {
            // Without the SDK this only logs. Nothing is rendered, and nothing is reported as
            // failed.
            Logger.log("admob", AdSdk.TYPE_NATIVE, "sdk not found");
        } catch (Exception e) {
            Logger.log("admob native load e", e);
        }
    }

    private void show(Context context, Object ad) {
        // The first of the ad's images, if any, fills the media view.
        List images = (List) call(ad, "getImages");
        // The image stays null when the list is null or empty, and index 0 is read only after that
        // check.
        Object image = (images == null || images.isEmpty()) ? null : images.get(0);
        // The icon URL comes from the icon object and the media URL from the first image.
        render(context, ad, text(ad, "getHeadline"), text(ad, "getBody"),
                text(call(ad, "getIcon"), "getUri"), text(image, "getUri"), text(ad, "getCallToAction"));
    }
}
