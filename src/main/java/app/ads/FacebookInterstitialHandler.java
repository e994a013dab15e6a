/*
 * Handles calls made on a dynamic proxy and routes them by method name to the listener of the
 * wrapped FacebookInterstitialAd, logging each event under the facebook tag. onError, onAdLoaded,
 * onAdClicked, onInterstitialDisplayed and onInterstitialDismissed become onAdFailed, onAdLoaded,
 * onAdClicked, onAdShown and onAdClosed. Any other method name does nothing. Every call returns
 * null, and any exception raised while routing is rethrown unchecked.
 */
package app.ads;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class FacebookInterstitialHandler implements InvocationHandler {

    /**
     * Supplies both the listener that receives events and adErrorClass, which is used to read
     * error codes.
     */
    final FacebookInterstitialAd ad;

    FacebookInterstitialHandler(FacebookInterstitialAd ad) {
        super();
        this.ad = ad;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            if (method.getName().equals("onError")) {
                // The second argument of onError holds the error object; its code is read through
                // reflection on ad.adErrorClass, so a missing getErrorCode method throws and is
                // rethrown below.
                int errorCode = (Integer) ad.adErrorClass.getMethod("getErrorCode").invoke(args[1]);
                Logger.log("facebook", AdSdk.TYPE_INTERSTITIAL, "load failed" + " errorCode=" + errorCode);
                // Each branch checks the listener for null because AdLoader.clearListener can set
                // it to null between events.
                if (ad.listener != null) {
                    ad.listener.onAdFailed();
                }
            } else if (method.getName().equals("onAdLoaded")) {
                Logger.log("facebook", AdSdk.TYPE_INTERSTITIAL, "load success");
                if (ad.listener != null) {
                    ad.listener.onAdLoaded(ad);
                }
            } else if (method.getName().equals("onAdClicked")) {
                Logger.log("facebook", AdSdk.TYPE_INTERSTITIAL, "click");
                if (ad.listener != null) {
                    ad.listener.onAdClicked();
                }
            } else if (method.getName().equals("onInterstitialDisplayed")) {
                Logger.log("facebook", AdSdk.TYPE_INTERSTITIAL, "show");
                if (ad.listener != null) {
                    ad.listener.onAdShown();
                }
            } else if (method.getName().equals("onInterstitialDismissed")) {
                Logger.log("facebook", AdSdk.TYPE_INTERSTITIAL, "close");
                if (ad.listener != null) {
                    ad.listener.onAdClosed();
                }
            }
            return null;
        } catch (Throwable throwable) {
            // The generic helper lets checked reflection exceptions leave invoke, which declares
            // none. Its RuntimeException return type lets this line be written as a throw.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
