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

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class GameHost {

    /**
     * Starts the game as a launcher would and waits until the SDK has loaded the config, the self
     * ads and their images from the ad server.
     */
    public static ActivityController<MainActivity> start() {
        AdServer.start();
        // an installed app is always signed; MainActivity prints its key hash
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(GameHost::adsReady, 30000);
        return game;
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
}
