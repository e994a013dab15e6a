/*
 * Receives the NativeAdsManager listener calls through a dynamic proxy and writes the outcome into
 * its FacebookNativeAds owner. Only onAdsLoaded and onAdError change state, and each call returns
 * null.
 */
package app.ads;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class FacebookNativeAdsHandler implements InvocationHandler {
    final FacebookNativeAds owner;

    FacebookNativeAdsHandler(FacebookNativeAds owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        try {
            if (method.getName().equals("onAdsLoaded")) {
                Logger.event("facebook", "fbnative", "load success");
                owner.loaded = true;
                owner.loading = false;
                // Five matches the owner's batchSize, so the countdown restarts for the new batch.
                owner.remainingAds = 5;
            } else if (method.getName().equals("onAdError")) {
                // args[0] is an AdError; its code is read through the owner's reflected
                // adErrorClass.
                int errorCode = (Integer) owner.adErrorClass.getMethod("getErrorCode").invoke(args[0]);
                Logger.event("facebook", "fbnative", "load failed errorCode=" + errorCode);
                owner.loading = false;
            }
            return null;
        } catch (Throwable e) {
            // Any failure, such as a failed reflective call, is thrown back to the proxy's caller.
            throw e;
        }
    }

}
