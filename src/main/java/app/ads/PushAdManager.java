/*
 * Builds and shows a notification for a self-served push ad when control rules and the show check
 * allow it. Tapping the notification fires a broadcast that carries the ad's real click intent,
 * its serialized data and the package name. A show event is tracked after the notification is
 * posted. One shared instance keeps the last picked ad in pushAdData.
 */
package app.ads;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garvonia.lib.model.SelfAdData;

public class PushAdManager {

    private static PushAdManager instance = new PushAdManager();

    public static PushAdManager getInstance() {
        return instance;
    }

    private SelfAdData pushAdData;

    public void showPush(Context context) {
        try {
            // A match in the control rules suppresses the push entirely.
            if (AdConfig.getInstance().getCtrlRules() != null
                    && AdFilter.matches(AdConfig.getInstance().getCtrlRules(), AdPlacements.PUSH, null, null))
                return;
            if (!canShowPush())
                return;
            pushAdData = SelfAdManager.getInstance().pickAd(AdPlacements.PUSH, null);
            if (pushAdData == null || context == null)
                return;
            Intent realIntent = AdClickHandler.buildClickIntent(context, pushAdData, AdPlacements.PUSH);
            if (realIntent == null)
                return;
            // NEW_TASK is needed if this intent later starts an activity from a non-activity
            // context such as a broadcast receiver.
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String title = pushAdData.title;
            String body = pushAdData.sdesc;
            int smallIcon = android.R.drawable.star_on;
            Bitmap icon = AdPlacements.getInstance().loadBitmap(pushAdData.iconurl);
            pushAdData.res = pushAdData.icon;
            Intent broadcastIntent = new Intent("com.android.app.START_REFERRER");
            broadcastIntent.putExtra("realIntent", realIntent);
            broadcastIntent.putExtra("selfAdData", AdDataSerializer.serialize(pushAdData));
            broadcastIntent.putExtra("packageName", context.getPackageName());

            // The time-based request code keeps most pushes from sharing one PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extras when one does match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis() / 1000, broadcastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            new NotificationBuilder(context).show(pendingIntent, smallIcon, icon, "", title, body, true, true, true);
            AdEventTracker.getInstance().track(null, AdPlacements.PUSH, "show", pushAdData);
        } catch (Exception e) {
            Logger.log("onPush error", e);
        }
    }

    /**
     * Returns false only when AdConfig says no. An exception during the check is logged and the
     * result is true.
     */
    public boolean canShowPush() {
        try {
            if (!AdConfig.getInstance().canShow(AdPlacements.PUSH, null))
                return false;
        } catch (Exception e) {
            Logger.log("hasPush e", e);
        }
        return true;
    }
}
