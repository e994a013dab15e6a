/*
 * Bridges the game to the SDKAgent ad SDK, Google Play games, billing, push and analytics. The
 * constructor stores itself in a static field, so the many static methods can reach the host
 * activity through getOpMain(). finish clears that field, and calls made after it see null. Native
 * methods near the end carry rewards, purchases and exit back into the game. Several helpers move
 * their work onto the UI thread first. Native ad sizes and positions are computed from screen
 * pixels and from the fractions the callers pass in.
 */
package com.elrilin.op;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.common.utils.GooglePlayBillingUtil;
import com.common.utils.GooglePlaySocial;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.elrilin.op.util.DebugUtil;
import com.elrilin.op.util.UMengUtil;
import com.garvonia.lib.AdListener;
import com.garvonia.lib.ExitListener;
import com.garvonia.lib.SDKAgent;
import com.garvonia.lib.TaskActiveListener;
import com.garvonia.lib.model.AdBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class OpMain {
    private static final String TAG = "OpMain";
    /**
     * Singleton set by the constructor and cleared by finish. A second construction replaces the
     * first.
     */
    private static OpMain opMain = null;

    BaseGameActivity mActivity;

    public static boolean sCancelInterstitial = false;

    public static OpMain getOpMain() {
        return opMain;
    }

    public OpMain(final BaseGameActivity act, String base64EncodedPublicKey, String sku) {
        opMain = this;
        mActivity = act;
        // On API 16 and lower, AsyncTask is loaded by name so its class initializes here, on the
        // constructing thread. Any failure is ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (Throwable ignore) {
            }
        }

        SDKAgent.setUntiyZoneId("rewardedVideo");
        SDKAgent.onCreate(mActivity);

        try {
            // Play games is enabled only when the manifest meta-data holds a nonzero
            // com.google.android.gms.version. A missing key reads as 0, and a failed package
            // lookup also disables it. The flag is set before GooglePlaySocial is initialized
            // below.
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
                    mActivity.getPackageName(), PackageManager.GET_META_DATA);
            int googleVersion = appInfo.metaData.getInt("com.google.android.gms.version", 0);
            System.out.println(googleVersion);
            if (googleVersion == 0) {
                GooglePlaySocial.launch = false;
            } else {
                GooglePlaySocial.launch = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GooglePlaySocial.launch = false;
        }

        GooglePlaySocial.getInstance().init();

        PushAgent mPushAgent = PushAgent.getInstance(mActivity);
        mPushAgent.onAppStart();
        mPushAgent.enable();

        // The home interstitial and the banner are requested during construction. Billing is
        // initialized only when a key is supplied.
        showLaunchAd();
        showBanner();
        if (base64EncodedPublicKey != null) {
            GooglePlayBillingUtil.getInstance().init(base64EncodedPublicKey, sku);
        }

        System.out.println("Opmain create is finish");
    }

    public BaseGameActivity getMainActivity() {
        return mActivity;
    }

    /**
     * Both arguments are ignored; this only asks SDKAgent to show the banner.
     */
    public void setBannerPos(int bannerGravityInParent, int bannerAlign) {
        SDKAgent.showBanner(mActivity);

    }

    public static boolean isNativeAdsAvailable() {
        return SDKAgent.hasNative();
    }

    /**
     * Always takes showNativeAd's last branch (type 2), which places the ad at one tenth of the
     * screen height. type and up become its pad values, which that method only logs.
     */
    public static void showNativeAdByUp(int type, int up) {
        if (isNativeAdsAvailable()) {
            hiddenBanner();
            System.out.println("showNativeAdByUp ");
            showNativeAd(2, type, up);

        }
    }

    /**
     * heightFraction is the fraction of screen height used for the ad height. Width follows a
     * 1.4747:1 ratio, clamped to the screen width. Example: on 1080x1920 with heightFraction=0.3,
     * height 576 would give width 849, so pointx becomes 115. pointx and pingyi are computed but
     * not passed on; the ad is bottom-aligned at pointy = 1920-576 = 1344.
     */
    public static void showNativeAdByPostion(float heightFraction) {


        if (isNativeAdsAvailable()) {
            hiddenBanner();
            DisplayMetrics dis = getOpMain().getMainActivity().getResources().getDisplayMetrics();

            int widthPixels = dis.widthPixels;
            int heightPixels = dis.heightPixels;

            int pointx = 0;
            int pointy = 0;


            //计算NativeAD的宽高

            int height_size = (int) (heightPixels * heightFraction);
            int width_size = (int)(height_size * 1.47465437788f);
            int pingyi = (int) (widthPixels * 0.1875f);

            // Worked case: 1080x1920 with 0.5 gives height 960 and width 1415. That exceeds 1080,
            // so width becomes 1080 and height (int)(1080/1.4746...) = 732, and pointx stays 0.
            if (width_size > widthPixels) {
                width_size = widthPixels;
                height_size = (int) (width_size * 1f / 1.47465437788f);
            } else if (width_size < widthPixels) {
                pointx = (widthPixels - width_size) / 2;
            }
            
            //最优的位置计算


            pointy = heightPixels - (int) (heightPixels * heightFraction);


            //把计算后的信息  传给SDKAgent
            SDKAgent.showNative(getOpMain().getMainActivity(), width_size, height_size, -1, pointy);

        }

    }

    /**
     * Readiness is checked under the "gift" name, while the ad is shown under the "main"
     * placement.
     */
    public static void showGiftAd() {
        if (SDKAgent.hasInterstitialGift("gift")) {
            SDKAgent.showInterstitialGift(getOpMain().getMainActivity(), "main", null);
        }

    }

    /**
     * The ad is full width and half the screen tall, placed at y = height*topFraction; for example
     * 1920*0.4 gives 768.
     */
    public static void OrderByButtonNativeAd(float topFraction) {

        DisplayMetrics dis = getOpMain().getMainActivity().getResources().getDisplayMetrics();
        float density = getOpMain().getMainActivity().getResources().getDisplayMetrics().density;


        int width = dis.widthPixels;
        int height = dis.heightPixels;

        // Unlike showNativeAd, this neither checks that a native ad is available nor hides the
        // banner first.
        int pointy = (int) (height * topFraction);

        System.out.println("heightPixels " + height + "pointy: " + pointy + " f :" + pointy);


        SDKAgent.showNative(getOpMain().getMainActivity(), width, height / 2, -1, pointy);
    }

    /**
     * type picks the top edge of a full-width, half-height ad. 0 puts it at two fifths of the
     * height, 1 puts it at the same point minus a lift, and any other value puts it at one tenth.
     * pad_min and pad_max only reach the log lines.
     */
    public static void showNativeAd(final int type, final int pad_min, final int pad_max) {
        System.out.println("showNativeAd tyoe " + type);
        if (isNativeAdsAvailable()) {
            hiddenBanner();
            DisplayMetrics dis = getOpMain().getMainActivity().getResources().getDisplayMetrics();
            float density = getOpMain().getMainActivity().getResources().getDisplayMetrics().density;
            int widthPixels = dis.widthPixels;
            int heightPixels = dis.heightPixels;

            // These density-independent sizes feed only the log output.
            int width_Den = (int) (widthPixels / density);
            int height_Den = (int) (heightPixels / density);
            System.out.println("native width_Den:" + width_Den + " height_Den:" + height_Den
                    + " width:" + pad_min + " height" + pad_max);

            System.out.println("0 native param: w:" + width_Den + ".h:" + height_Den / 2 + ".x:"
                    + ((pad_min - width_Den) / 4) + ".y:" + (height_Den / 5 * 2));
            if (type == 0) {
                // With integer division on 1920 pixels this is 1920/5*2 = 768.
                SDKAgent.showNative(getOpMain().getMainActivity(), widthPixels, heightPixels / 2, -1, heightPixels / 5 * 2);

            } else if (type == 1) {
                // Integer division truncates first: 1920/800*10 = 20, giving y = 748. Any height
                // under 800 pixels gives a lift of 0.
                int lift = heightPixels / 800 * 10;

                SDKAgent.showNative(getOpMain().getMainActivity(), widthPixels, heightPixels / 2, -1, heightPixels / 5 * 2 - lift);

            } else {
                // On 1920 pixels this gives y = 192.
                SDKAgent.showNative(getOpMain().getMainActivity(), widthPixels, heightPixels / 2, -1, (heightPixels / 10));
            }

        }
    }

    /**
     * Falls back to 0.5 when the value is missing, empty or not a number.
     */
    public static float getOnlineParamByName(String name) {

        float value = 0.5f;
        // SDKAgent supplies the raw string. A null result keeps the default without any parsing.
        String s = SDKAgent.getOnlineParam(name);
        if (s != null && !s.isEmpty()) {

            try {
                value = Float.parseFloat(s);
            } catch (NumberFormatException nfe) {
                System.out.println("" + nfe);
            }
        }
        return value;
    }

    /**
     * Parses "{L1,V1,L2,V2,...}" and returns the value whose level is the largest one strictly
     * below levelid. For example, "{0,5,10,8}" with levelid 12 gives 8, and with levelid 5 gives
     * 5. The result is 0 when the parameter is missing or malformed or no level matches.
     */
    public static int getOnlineParam(int levelid) {
        // 默认值0表示进普通插屏
        System.out.println("wwwwwww" + levelid);
        // Unlike getOnlineParamByName, the key here is fixed.
        String s = SDKAgent.getOnlineParam("big_banner_distance");
        System.out.println("sss1111 :" + s);
        int bestValue = 0;
        if (s != null) {
            try {
                // An empty string skips parsing and falls through to the final return 0.
                if (!s.isEmpty()) {
                    // Braces are stripped so that "{0,5,10,8}" splits into the four entries 0, 5,
                    // 10 and 8.
                    s = s.replaceAll("\\{", "");
                    s = s.replaceAll("\\}", "");

                    // alternating level/value pairs
                    String[] entries = s.split(",");
                    int bestLevel = 0;

                    Map<String, String> mapValue = new HashMap<>();

                    for (int i = 0; i < entries.length; i++) {

                        // Only even indexes hold levels. Because bestLevel starts at 0, negative
                        // levels never match. The <= test lets a later equal level override an
                        // earlier one.
                        if (i % 2 == 0) {
                            // An odd number of entries makes entries[i+1] go out of range, and bad
                            // numbers throw; the catch below turns both into 0.
                            if (levelid > Integer.parseInt(entries[i]) && bestLevel <= Integer.parseInt(entries[i])) {
                                bestLevel = Integer.parseInt(entries[i]);
                                bestValue = Integer.parseInt(entries[i + 1]);
                            }
                        }
                    }

                    System.out.println("tempVal:  " + bestValue);

                    return bestValue;
                }

            } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                System.out.println("" + nfe);
            }
        }
        return 0;

    }

    /**
     * Brings back the banner that the native-ad methods hide before they show.
     */
    public static void hiddenNativeAd() {
        SDKAgent.hideNative(getOpMain().getMainActivity());
        showBanner();
    }

    public static void showBanner() {
        SDKAgent.showBanner(getOpMain().getMainActivity());
    }

    /**
     * Same call as hideBanner.
     */
    public static void hiddenBanner() {
        SDKAgent.hideBanner(getOpMain().getMainActivity());
    }

    public static void hideBanner() {
        SDKAgent.hideBanner(getOpMain().getMainActivity());
    }

    public void newAdmobBanner(Activity activitys) {

    }

    public static void callLaunchPurchaseFlow(final String skuID) {
        System.out.println("callLaunchPurchaseFlow :" + skuID);
        GooglePlayBillingUtil.getInstance().callLaunchPurchaseFlow(skuID);
    }

    /**
     * Returns false whatever the ad state is.
     */
    public static boolean hasInterstitial() {
        return false;
    }

    /**
     * Always returns -1. The only difference from callShowInterstitialByAfter is the int passed to
     * SDKAgent, 1 here and 2 there.
     */
    public static int callShowInterstitial(String paramStr) {
        System.out.print("callShowInterstitial location is" + paramStr);
        SDKAgent.showInterstitial(getOpMain().getMainActivity(), true, 1, paramStr, null);
        return -1;
    }

    public static int callShowInterstitialByAfter(String paramStr) {
        System.out.print("callShowInterstitialByAfter location is" + paramStr);
        SDKAgent.showInterstitial(getOpMain().getMainActivity(), true, 2, paramStr, null);
        return -1;

    }

    public static void setLevel(int level) {
        SDKAgent.setLevel(level);
    }

    /**
     * Always returns true. The exit callback shuts SDKAgent down and then kills the process, so
     * normal activity teardown does not follow it.
     */
    public static boolean callOnBackPressed() {

        SDKAgent.showExit(getOpMain().getMainActivity(), new ExitListener() {

            @Override
            public void exit() {
                SDKAgent.exit(getOpMain().getMainActivity());
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });

        return true;

    }

    /**
     * The arguments are fractions of screen width and height.
     */
    public static void showIcon(float x, float y, float width, float height) {
        DisplayMetrics dis = getOpMain().getMainActivity().getResources().getDisplayMetrics();
        float density = getOpMain().getMainActivity().getResources().getDisplayMetrics().density;
        int widthPixels = dis.widthPixels;
        int heightPixels = dis.heightPixels;
        System.out.println("showIcon Xxxxx " + widthPixels + "heightPixels " + heightPixels + " bili width:" + x + " height" + y + " x:" + width + " y:" + height);
        int width_Den = (int) (widthPixels / density);
        int height_Den = (int) (heightPixels / density);
        // Example on 1080x1920: x=0.1 and width=0.2 give p_x 108 and p_widht 216. The dp values
        // are only logged.
        int p_x = (int) (widthPixels * x);
        int p_y = (int) (heightPixels * y);
        int p_widht = (int) (widthPixels * width);
        int p_height = (int) (heightPixels * height);

        System.out.println("showIcon X " + width_Den + "height_Den " + height_Den);
        SDKAgent.showIcon(getOpMain().getMainActivity(), p_x, p_y, p_widht, p_height, null);


    }

    /**
     * Does nothing when no OpMain exists. Otherwise the click is forwarded on the UI thread.
     */
    public static void clickIcon() {
        if (getOpMain() != null) {
            getOpMain().getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKAgent.iconClick();
                }
            });
        }
    }

    public static boolean hasIcon() {
        return SDKAgent.hasIcon();
    }

    public static void hiddenIcon() {
        SDKAgent.hideIcon(getOpMain().getMainActivity());
    }

    /**
     * Runs from the constructor, so it reads mActivity directly instead of going through the
     * static getter.
     */
    public void showLaunchAd() {
        SDKAgent.showInterstitial(mActivity, "home");
    }

    public static void callToRate() {

    }

    public static void callViewInMarket() {
        if (opMain != null) {
            opMain.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    String str = Const.GOOGLE_MARKET_PREFIX + opMain.mActivity.getPackageName();
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(str));
                    try {
                        opMain.mActivity.startActivity(viewIntent);
                    } catch (ActivityNotFoundException anfe) {
                        DebugUtil.e(TAG, anfe.getMessage());
                    }
                }

            });
        }
    }

    public static void callToMore() {
        SDKAgent.showMore(getOpMain().getMainActivity());
    }

    public static void callShare() {
        if (opMain != null) {
            opMain.mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    String applicationName = getApplicationName(opMain.mActivity);

                    String subject = UMengUtil.sShareTitle.replace("%s", applicationName);
                    String shareText = UMengUtil.sShareText.replace("%s", applicationName);
                    shareText = shareText.replace("%u", Const.GOOGLE_MARKET_PREFIX
                            + opMain.mActivity.getPackageName());
                    shareText = shareText.replace("%s", applicationName);

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    opMain.mActivity.startActivity(sharingIntent);
                }
            });
        }
    }

    /**
     * Reads the user-visible label from this package's ApplicationInfo through the application
     * context's PackageManager.
     */
    public static String getApplicationName(Activity activity) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = activity.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    activity.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager
                .getApplicationLabel(applicationInfo);
    }

    /**
     * Connects Play games on each start; onStop disconnects it.
     */
    public void onStart() {
        googleConnet();
    }

    public void googleConnet() {
        GooglePlaySocial.getInstance().clientConnet();
    }

    public void onResume() {
        // Both SDKs are resumed here and paused in onPause.
        SDKAgent.onResume(mActivity);
        MobclickAgent.onResume(mActivity);

    }

    public void onPause() {
        SDKAgent.onPause(mActivity);

        MobclickAgent.onPause(mActivity);
    }

    public void onStop() {
        GooglePlaySocial.getInstance().clientDisconnect();
    }

    public void onDestroy() {
        GooglePlayBillingUtil.getInstance().onDestroy();
    }

    /**
     * exitApp notifies native code first. Clearing the static instance means later clickIcon,
     * callShare, callSignin, callRank and callToAchievements calls do nothing, because they check
     * for null.
     */
    public void finish() {
        exitApp();
        mActivity = null;
        opMain = null;
    }

    public static void callSignin() {
        if (getOpMain() != null) {
            if (getOpMain().getMainActivity() != null) {
                getOpMain().getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

        }
    }

    public static void callSignOut() {
        GooglePlaySocial.callSignOut();
    }

    /**
     * Both the instance and its activity are checked before the leaderboard opens on the UI
     * thread.
     */
    public static void callRank() {
        if (getOpMain() != null) {
            if (getOpMain().getMainActivity() != null) {
                getOpMain().getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GooglePlaySocial.callRank();

                    }
                });
            }

        }
    }

    public static void callToAchievements() {
        if (getOpMain() != null) {
            getOpMain().getMainActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GooglePlaySocial.callAchievements();
                }
            });

        }
    }

    public static void callSubmitRankInfo(String id, int maxScore) {
        GooglePlaySocial.callSubmitRankInfo(id, maxScore);
    }

    public static void callAchievementsUnlock(String id) {
        GooglePlaySocial.callAchievementsUnlock(id);
    }

    /**
     * The first hasVideo call is only for logging; the returned value comes from a second call.
     */
    public static boolean callIsVideoReady() {
        System.out.println("------------- call is video ready " + SDKAgent.hasVideo());
        return SDKAgent.hasVideo();
    }

    /**
     * Nothing happens unless a video is ready. The reward fires on adClosed and is twice
     * SDKAgent's coin currency. A currency of 10, for example, gives 20 coins, sent to native code
     * on the UI thread.
     */
    public static void callVideoPlay() {
        System.out.print("callVideoPlay come in ");
        if (SDKAgent.hasVideo()) {
            SDKAgent.showVideo(getOpMain().getMainActivity(), new AdListener() {
                @Override
                public void adLoadSucceeded(AdBase ad) {

                }

                @Override
                public void noAdFound() {

                }

                @Override
                public void adShown(AdBase ad) {

                }

                @Override
                public void adClosed(AdBase ad) {
                    System.out.println("callVideoPlay  huitiao coinsReward");
                    getOpMain().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            coinsReward(SDKAgent.getCoinCurrency()*2);
                        }
                    });
                }

                @Override
                public void adClicked() {
                }
            });

        }
    }

    public static void showlog() {
        System.out.print("come in opjni");
    }

    public static boolean hasOffer() {
        return SDKAgent.hasOffer();

    }

    public static void callOferrwallPlay() {
        SDKAgent.showOffer(getOpMain().getMainActivity());
    }


    public static void callOnRewardAwaken() {
        System.out.println("opmain onReward is coming ");
        // Replaces any earlier listener. Each value the SDK reports is passed unchanged to
        // coinsReward.
        SDKAgent.setTaskActivedListener(new TaskActiveListener() {

            @Override
            public void onReward(Context context, int value) {
                System.out.println("opmain onReward is coming1 ");
                System.out.println("coins is " + value);
                coinsReward(value);
            }
        });

    }

    /**
     * These are implemented in the native game library loaded by MainActivity's static block.
     * Calling one before that library loads throws UnsatisfiedLinkError.
     */
    public native static void OnlineParamValue(String param);

    public native static void coinsReward(int coins);

    public native static void coinsRewardByTapjoy(int coins);

    public native static void exitApp();

    public native static void paySucc(String goodID);

    public native static void signSucc();

    public native static void signOutSucc();

    public static void callStartRewardAwaken() {
        // Unlike callOnRewardAwaken, this runs the task reward now. It does not register a lasting
        // listener, and each reported value goes straight to coinsReward.
        SDKAgent.exeActiveTaskReward(new TaskActiveListener() {
            @Override
            public void onReward(Context context, int value) {
                System.out.println(" restart coins is " + value);
                coinsReward(value);
            }
        });
    }

    /**
     * Shows the same "home" interstitial as showLaunchAd, reachable without an instance.
     */
    public static void mustbeShowInterstitial() {
        SDKAgent.showInterstitial(getOpMain().getMainActivity(), "home");
    }


}
