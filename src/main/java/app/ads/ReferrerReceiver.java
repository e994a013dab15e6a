/*
 * Handles three broadcasts: Play install referrers, a custom start-referrer action, and
 * connectivity changes. The start-referrer action either credits an installed task offer or opens
 * a tapped self ad. A connectivity change may schedule a push notification while the app is in the
 * background. handleIntent dispatches by action and logs any exception. An install is credited
 * through SelfAdManager's task ad; if none is returned, the package name is kept in Prefs under
 * lastTaskPkgName, and payPendingTask can pay it later against the stored taskAdData.
 */
package app.ads;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.garvonia.lib.SDKAgent;
import com.garvonia.lib.TaskActiveListener;
import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.model.TaskAdData;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Order matters: parseReferrerParams reads index 0 (utm_source) and index 3 (utm_content).
     */
    public static final String[] utmKeys = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};
    /**
     * Small icons chosen at random for each push notification.
     */
    public static final int[] iconIds = {android.R.drawable.star_on, android.R.drawable.ic_input_add};

    /**
     * Install referrers, taps on pushed self ads and connectivity changes, as registered in the
     * manifest.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Delegates to the public static handler, which other code can also call directly with an
        // intent.
        handleIntent(context, intent);
    }

    /**
     * 安装来源处理
     */
    public static void handleIntent(Context context, Intent intent) {
        // Every branch runs inside this one try, so a failure in any handler is only logged and
        // the broadcast ends quietly.
        try {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
                parseReferrerParams(intent, context);
            } else if ("com.android.app.START_REFERRER".equals(action)) {
                // A non-empty data extra means an install to credit; otherwise the intent is
                // treated as a self-ad tap.
                final String installPkgName = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(installPkgName)) {
                    handleInstallReferrer(intent, context, installPkgName);
                } else {
                    // 自推广点击
                    final Intent jumpIntent = intent.getParcelableExtra("realIntent");
                    // The wrapped intent is started only if it resolves to an activity that
                    // isLaunchableTarget accepts.
                    if (jumpIntent != null && isLaunchableTarget(context, jumpIntent)) {
                        final String selfPkg = intent.getStringExtra("packageName");
                        // Taps whose packageName extra differs from this app's package are dropped
                        // without logging.
                        if (context.getPackageName().equals(selfPkg)) {
                            final String jsondata = intent.getStringExtra("selfAdData");
                            // An exception from fromJson reaches the outer catch, and then the ad
                            // is not opened.
                            SelfAdData adData = (SelfAdData) AdDataSerializer.fromJson(jsondata, SelfAdData.class);
                            onSelfAdClicked(context, jumpIntent, adData);
                        }
                    }
                }
            } else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                onConnectivityChanged(context);
            }
        } catch (Exception e) {
            Logger.log("onReceive error", e);
        }
    }

    /**
     * Strips every URI-grant flag from the wrapped intent in place, so starting it cannot pass
     * this app's URI permissions on. It then resolves the intent. Targets in other packages are
     * accepted, while a target inside this app must be exported. An intent that resolves to
     * nothing yields false.
     */
    private static boolean isLaunchableTarget(Context context, Intent jumpIntent) {
        jumpIntent.setFlags(jumpIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ActivityInfo info = jumpIntent.resolveActivityInfo(context.getPackageManager(), 0);
        if (info == null) {
            return false;
        }
        // Example: a non-exported activity of this app resolves with our package name and exported
        // false, giving false.
        return !context.getPackageName().equals(info.packageName) || info.exported;
    }

    /**
     * getPackageInfo serves as a presence check; NameNotFoundException means the package is not
     * installed.
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Schedules a check only when the app is neither foreground nor visible and PushConfig reports
     * that a push is due.
     */
    private static void onConnectivityChanged(Context context) {
        final PushConfig cfg = PushConfig.getInstance();
        final boolean inForeground = isAppInForeground(context);
        if (!inForeground && cfg.shouldPushNow()) {
            // new Handler() binds to the calling thread's Looper; when reached from onReceive,
            // that is the main thread.
            Handler handler = new Handler();
            // The delay is 5000 to 9000 ms in whole seconds: nextInt(5) gives 0..4, so a draw of 2
            // gives (5+2)*1000 = 7000.
            int delay = (5 + new Random().nextInt(5)) * 1000;
            handler.postDelayed(new ProcessCheckTask(context), delay);
        }
    }

    /**
     * 安装
     */
    private static void handleInstallReferrer(Intent intent, Context context, String installPkgName) {
        // Installs of this app itself, and package names not actually installed, are ignored.
        if (context.getPackageName().equals(installPkgName)) {
            return;
        }
        if (!isPackageInstalled(context, installPkgName)) {
            return;
        }
        Logger.log("install action init");
        TaskAdData adData = SelfAdManager.getInstance().takeTaskAd(installPkgName);
        if (adData == null) {
            // Remembers the package so payPendingTask can pay it later against stored taskAdData.
            Prefs.getInstance().put("lastTaskPkgName", installPkgName);
        } else {
            // clear pkgName
            Prefs.getInstance().put("lastTaskPkgName", null);
            Prefs.getInstance().put("taskAdData", null);
            Prefs.getInstance().put("lastTaskTime", 0L);

            // report install event
            Logger.log("install action event");
            AdEventTracker.getInstance().trackEvent(null, adData.type, "install", adData.adData);

            // 上报奖励
            if (SDKAgent.activeListener != null && adData.adData != null) {
                Logger.log("install action reward start");
                // Example: 50 coins with coinMultiplier 2 pays 100.
                SDKAgent.activeListener.onReward(context, adData.adData.coins * Config.coinMultiplier);
                Logger.log("install action reward end");
            }
        }
    }

    private static void parseReferrerParams(Intent intent, Context context) {
        // An install named by the id extra is credited before the referrer string is parsed.
        String pkgName = intent.getStringExtra("id");
        if (!TextUtils.isEmpty(pkgName)) {
            handleInstallReferrer(intent, context, pkgName);
        }

        String referrerString = intent.getStringExtra("referrer");
        String[] valuesArray = referrerString.split("&");
        HashMap<String, String> referrerMap = new HashMap<String, String>();
        for (String value : valuesArray) {
            // Pairs without exactly one '=' are skipped, such as "a=b=c" or a bare "flag"; values
            // are not URL-decoded.
            String[] values = value.split("=");
            if (values.length != 2) {
                continue;
            }
            referrerMap.put(values[0], values[1]);
        }
        String source = referrerMap.get(utmKeys[0]);
        String campaignId = referrerMap.get(utmKeys[3]);
    }

    /**
     * 显示状态栏消息广告
     */
    static void showNotification(Context context) {
        // 消息点击事件
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        // Tapping the notification opens this app's launcher activity under a fixed request code.
        Intent intent = pm.getLaunchIntentForPackage(pkgName);
        int requestCode = 100;
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, requestCode, intent, 0);

        PushMessage msg = PushConfig.getInstance().randomMessage();
        // Without a configured message, no notification is shown.
        if (msg == null) {
            return;
        }
        // 设置消息随机小图标
        int inx = new Random().nextInt(iconIds.length);
        int iconId = iconIds[inx];

        String title = msg.title;
        String desc = msg.description;

        //声音
        boolean phoneVibrate = false;
        boolean contentSound = false;
        // pushRule selects the alerts: 0 gives sound and vibration, 3 vibration only, 1 sound
        // only; any other value, such as 2, gives neither.
        switch (PushConfig.getInstance().pushRule) {
            case 0:
                phoneVibrate = true;
                contentSound = true;
                break;
            case 3:
                phoneVibrate = true;
                break;
            case 1:
                contentSound = true;
                break;
        }
        new NotificationBuilder(context).build(
                contentIntent,
                iconId,
                getAppIcon(context),
                "",
                title,
                desc,
                contentSound,
                phoneVibrate,
                false);
    }

    /**
     * Returns the app icon as a Bitmap. A BitmapDrawable's own bitmap is returned directly; any
     * other drawable is drawn onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap getAppIcon(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager pm = null;
        Bitmap bitmap = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        Drawable appIcon = pm.getApplicationIcon(applicationInfo);
        if (appIcon instanceof BitmapDrawable) {
            return ((BitmapDrawable) appIcon).getBitmap();
        }
        bitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        appIcon.draw(canvas);
        return bitmap;
    }

    /**
     * Finds the process whose name equals the package name and counts it as foreground when its
     * importance is FOREGROUND or VISIBLE. A null list or no matching process gives false.
     */
    public static boolean isAppInForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        boolean isActivityFound = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
                .getRunningAppProcesses();
        if (procInfos != null)
        {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                if (appProcess.processName.equals(packageName)) {
                    isActivityFound = (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                    break;
                }
            }
        }
        return isActivityFound;
    }


    /**
     * The click is reported before the target activity starts, so the event is recorded even if
     * startActivity throws.
     */
    public static void onSelfAdClicked(Context context, Intent intent, SelfAdData adData) {
        Logger.log("self", AdPlacements.SELF_AD, "clicked");
        AdEventTracker.getInstance().trackClick(null, AdPlacements.SELF_AD, "click", adData);
        context.startActivity(intent);
    }

    /**
     * Pays the listener for the last clicked install task (taskAdData) when its install arrived
     * after the process had lost the task and only lastTaskPkgName was kept, then forgets it.
     */
    public static void payPendingTask(Context context, TaskActiveListener listener) {
        try {
            String pkgName = Prefs.getInstance().getString("lastTaskPkgName");
            String json = Prefs.getInstance().getString("taskAdData");
            // Both keys must be set and a listener given; otherwise nothing changes and the keys
            // stay.
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(json) || listener == null) {
                return;
            }
            SelfAdData adData = (SelfAdData) AdDataSerializer.fromJson(json, SelfAdData.class);
            // A stored task for a different package is not paid, and the keys are left as they
            // are.
            if (!pkgName.equals(adData.pkgname)) {
                return;
            }
            // Keys are cleared before the reward call, so a second call finds nothing to pay.
            Prefs.getInstance().put("lastTaskPkgName", null);
            Prefs.getInstance().put("taskAdData", null);
            Prefs.getInstance().put("lastTaskTime", 0L);
            // Reported with the offer type rather than a type read from the stored data.
            AdEventTracker.getInstance().trackEvent(null, AdSdk.TYPE_OFFER, "install", adData);
            listener.onReward(context, adData.coins * Config.coinMultiplier);
        } catch (Exception e) {
            Logger.log("pay pending task error", e);
        }
    }
}
