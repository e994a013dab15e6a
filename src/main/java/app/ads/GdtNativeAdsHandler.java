/*
 * Receives NativeAD listener calls through a dynamic proxy and writes the load outcome into its
 * GdtNativeAds owner. Only onADLoaded and onNoAD change state; onADError and onADStatusChanged are
 * only logged, and each call returns null.
 */
package app.ads;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

class GdtNativeAdsHandler implements InvocationHandler {
    final GdtNativeAds owner;

    GdtNativeAdsHandler(GdtNativeAds owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("onADLoaded")) {
            Logger.event("gdt", SdkCore.NATIVE, "load success");
            owner.loaded = true;
            owner.loading = false;
            // args[0] is the loaded ad list; index restarts so nextAd begins at its first ad.
            owner.ads = (List) args[0];
            owner.index=0;
        } else if (method.getName().equals("onNoAD")) {
            Logger.event("gdt", SdkCore.NATIVE, "load error , errorCode=" + args[0]);
            // loaded keeps its value, so an earlier batch stays usable after an empty reload.
            owner.loading = false;
        } else if (method.getName().equals("onADError")) {
            Logger.event("gdt", SdkCore.NATIVE, "onADError" );
        } else if (method.getName().equals("onADStatusChanged")) {
            Logger.event("gdt", SdkCore.NATIVE, "onADStatusChanged");
        }
        return null;
    }
}
