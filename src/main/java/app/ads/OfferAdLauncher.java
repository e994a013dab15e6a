/*
 * Opens the in-app web page for self offer ads and passes along the caller's task type. An offer
 * is available only with no control-rule hit, config permission, the local resource folder, and at
 * least one ad from getAdsByFilter(0). openOffer checks control rules itself and again inside
 * hasOffer.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;

import com.garvonia.lib.activity.WebActivity;

import java.io.File;

public class OfferAdLauncher {
    private static OfferAdLauncher instance = new OfferAdLauncher();

    public static OfferAdLauncher getInstance() {
        return instance;
    }

    public void openOffer(final Context context, final int taskType) {
        if (AdConfig.getInstance().getCtrlRules() != null) {
            if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_OFFER, null, null)) {
                Logger.log("self", AdSdk.TYPE_OFFER, "Ctrl is done!");
                return;
            }
        }
        if(hasOffer()) {
            Intent i = new Intent(context, WebActivity.class);
            i.putExtra(WebActivity.AD_TYPE, AdSdk.TYPE_OFFER);
            // taskType is passed through unchanged, for the activity to read under AD_TASK_TYPE.
            i.putExtra(WebActivity.AD_TASK_TYPE, taskType);
            context.startActivity(i);
        }
    }

    public boolean hasOffer() {
        boolean canShow = false;
        try {
            if (AdConfig.getInstance().getCtrlRules() != null) {
                if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_OFFER, null, null)) {
                    Logger.log("self", AdSdk.TYPE_OFFER, "Ctrl is done!");
                    return canShow;
                }
            }
            // A config refusal also gives false.
            if (!AdConfig.getInstance().canShow(AdSdk.TYPE_OFFER, null)) {
                Logger.log("self", AdSdk.TYPE_OFFER, "canShowSelfAd");
                return canShow;
            }
            File f = new File(AdSdk.RES_PATH);
            // getAdsByFilter(0) is queried twice, once for the null test and once for the size.
            // Any exception is logged and gives false.
            if(f.exists() && SelfAdManager.getInstance().getAdsByFilter(0) != null && SelfAdManager.getInstance().getAdsByFilter(0).size() > 0) {
                canShow = true;
            }
        } catch (Exception e) {
            Logger.log("hasOffer error", e);
        }
        return canShow;
    }
}
