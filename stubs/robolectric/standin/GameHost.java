// Stand-in for the phone the game runs on: Robolectric is the host that starts MainActivity, with
// the ad-server stand-in (AdServer) answering the SDK's requests from stubs/data.
package standin;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import app.ads.AdConfig;
import app.ads.AdPlacements;
import app.ads.NativeAdManager;
import app.ads.SelfAdManager;

import com.dortevex.cookieblast.free.MainActivity;
import com.garvonia.lib.model.SelfAdData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class GameHost {

    /**
     * Classes whose static state lives as long as the game's process. Robolectric runs the tests of
     * a class in one JVM, so each start makes this state new, as a new process would have it.
     */
    private static final String[] PROCESS_STATE = {
            "app.ads.AdConfig", "app.ads.AdDataSource", "app.ads.AdEventTracker", "app.ads.AdManager",
            "app.ads.AdPlacements", "app.ads.BannerLoader", "app.ads.BannerManager", "app.ads.ExitAdManager",
            "app.ads.InterstitialController", "app.ads.NativeAdController", "app.ads.PushAdManager",
            "app.ads.PushConfig", "app.ads.SelfAdIconManager", "app.ads.SelfAdManager",
            "app.ads.SelfInterstitialAd", "app.ads.SelfNativeAd", "app.ads.SelfNativeAdProvider",
            "app.ads.VideoAdManager", "com.garvonia.lib.SDKAgent",
            "com.garvonia.lib.utils.jsbridge.JsBridgeConfigImpl", "com.common.utils.GooglePlaySocial",
            "com.common.utils.GooglePlayBillingUtil", "com.unity3d.ads.android.UnityAds",
            "com.facebook.FacebookSdk", "com.facebook.appevents.AppEventsLogger",
            "com.umeng.analytics.MobclickAgent", "com.umeng.message.PushAgent",
            "com.umeng.mobclickcpp.MobClickCppHelper", "standin.ShadowOpMain"};

    /**
     * Starts the game as a launcher would and waits until the SDK has loaded the config, the self
     * ads and their images from the ad server.
     */
    public static ActivityController<MainActivity> start() {
        freshProcess();
        AdServer.start();
        AdServer.clear();
        // an installed app is always signed; MainActivity prints its key hash
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // A fixed signature; on a phone it is the key the app was signed with, so the printed hash
        // differs.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(GameHost::adsReady, 30000);
        return game;
    }

    /**
     * Ends the game and starts it again as a new process; the stored preferences and files stay,
     * as they do on a phone.
     */
    public static ActivityController<MainActivity> relaunch(ActivityController<MainActivity> game) {
        game.pause().stop().destroy();
        return start();
    }

    /**
     * True once the self ads are loaded, every icon and one image of each install ad are cached,
     * and the native ad cache has been filled from them.
     */
    public static boolean adsReady() {
        List groups = SelfAdManager.getInstance().adGroups;
        if (AdConfig.getInstance().version == null || groups.isEmpty()) {
            return false;
        }
        for (Object group : groups) {
            for (Object item : ((app.ads.SelfAdHolder) group).adItems) {
                SelfAdData ad = (SelfAdData) item;
                if (!AdPlacements.getFileCache().exists(ad.iconurl) || "install".equals(ad.tasktype) && !ad.isLoadImages()) {
                    return false;
                }
            }
        }
        return NativeAdManager.hasNative();
    }

    /**
     * Runs the main looper until the condition holds; fails after the timeout.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Singletons become new instances, other static fields their defaults, and final collections
     * empty.
     */
    private static void freshProcess() {
        try {
            // Unlike a new process, static initializers do not run again. A field that starts as
            // true or 5 becomes false or 0. Final fields other than collections and maps keep
            // their values, as do long, float and other primitive fields.
            for (String name : PROCESS_STATE) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (Modifier.isFinal(field.getModifiers())) {
                        if (value instanceof Collection) {
                            ((Collection) value).clear();
                        } else if (value instanceof Map) {
                            ((Map) value).clear();
                        }
                    } else if (field.getType() == type) {
                        Constructor<?> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        field.set(null, constructor.newInstance());
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (field.getType() == int.class) {
                        field.setInt(null, 0);
                    } else if (!field.getType().isPrimitive()) {
                        field.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError("cannot reset the game's process state", e);
        }
    }
}
