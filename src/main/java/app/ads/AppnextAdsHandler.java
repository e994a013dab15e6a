/*
 * Receives the AppnextAPI ad listener calls through a dynamic proxy and writes the outcome into
 * its AppnextAds owner. Calls to other method names change nothing, and every call returns null.
 */
package app.ads;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

class AppnextAdsHandler implements InvocationHandler {
    final AppnextAds owner;

    AppnextAdsHandler(AppnextAds owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("onAdsLoaded")) {
            Logger.event("applovin", SdkCore.NATIVE, "load success");
            owner.loaded = true;
            owner.loading = false;
            // args[0] is the loaded ad list; index restarts so nextAd begins at its first ad.
            owner.ads = (List) args[0];
            owner.index = 0;
        } else if (method.getName().equals("onError")) {
            Logger.event("applovin", SdkCore.NATIVE, "load error , errorCode=" + args[0]);
            // loaded keeps its value, so an earlier batch stays usable after a failed reload.
            owner.loading = false;
        }
        return null;
    }
}
