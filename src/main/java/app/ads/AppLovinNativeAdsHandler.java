/*
 * Receives the native ad load listener calls through a dynamic proxy and writes the outcome into
 * its AppLovinNativeAds owner. Calls to other method names change nothing, and every call returns
 * null.
 */
package app.ads;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

class AppLovinNativeAdsHandler implements InvocationHandler {
    final AppLovinNativeAds owner;

    AppLovinNativeAdsHandler(AppLovinNativeAds owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("onNativeAdsLoaded")) {
            Logger.event("applovin", SdkCore.NATIVE, "load success");
            owner.loaded = true;
            owner.loading = false;
            // args[0] is the loaded ad list; index restarts so nextAd begins at its first ad.
            owner.ads = (List) args[0];
            owner.index=0;
        } else if (method.getName().equals("onNativeAdsFailedToLoad")) {
            Logger.event("applovin", SdkCore.NATIVE, "load error , errorCode=" + args[0]);
            // loaded keeps its value, so an earlier batch stays usable after a failed reload.
            owner.loading = false;
        }
        return null;
    }
}
