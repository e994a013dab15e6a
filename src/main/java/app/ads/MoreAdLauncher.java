/*
 * Opens the in-app web page for self install ads after checking control rules, config permission,
 * the local resource folder, and that install ads exist. openMore runs the control check itself
 * and again inside hasMore, and starts the activity only when hasMore is true.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;

import com.garvonia.lib.activity.WebActivity;

import java.io.File;

public class MoreAdLauncher {
    private static MoreAdLauncher instance = new MoreAdLauncher();

    public static MoreAdLauncher getInstance() {
        return instance;
    }

    public void openMore(final Context context) {
        if (AdConfig.getInstance().getCtrlRules() != null) {
            if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_MORE, null, null)) {
                Logger.log("self", AdSdk.TYPE_MORE, "Ctrl is done!");
                return;
            }
        }
        if(hasMore()) {
            // The ad type is passed to the activity under the AD_TYPE extra.
            Intent i = new Intent(context, WebActivity.class);
            i.putExtra(WebActivity.AD_TYPE, AdSdk.TYPE_MORE);
            context.startActivity(i);
        }
    }

    public boolean hasMore() {
        boolean canShow = false;
        try {
            if (AdConfig.getInstance().getCtrlRules() != null) {
                if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_MORE, null, null)) {
                    Logger.log("self", AdSdk.TYPE_MORE, "Ctrl is done!");
                    return canShow;
                }
            }
            // A config refusal also gives false.
            if (!AdConfig.getInstance().canShow(AdSdk.TYPE_MORE, null)) {
                Logger.log("self", AdSdk.TYPE_MORE, "canShowSelfAd");
                return canShow;
            }
            // Both conditions are required: the resource path must exist and the install ad list
            // must be non-empty. getInstallAds is queried twice, once for the null test and once
            // for the size. Any exception is logged and gives false.
            File f = new File(AdSdk.RES_PATH);
            if(f.exists() && SelfAdManager.getInstance().getInstallAds() != null && SelfAdManager.getInstance().getInstallAds().size() > 0) {
                canShow = true;
            }
        } catch (Exception e) {
            Logger.log("hasMore error", e);
        }
        return canShow;
    }
}
