// Stand-in for launching the game on a phone: runs MainActivity under Robolectric with the
// ad-server stand-in and prints what the game shows. Run it with the README's start command.
package standin;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.AdConfig;
import app.ads.BannerManager;
import app.ads.SelfAdHolder;
import app.ads.SelfAdManager;

import com.dortevex.cookieblast.free.MainActivity;
import com.elrilin.op.OpMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity through GameHost as a Robolectric test and prints what the first start
 * produced: ad-server request paths other than /res/ ones, the config and self-ad groups, whether
 * an interstitial was logged under AdSdk or shown, the banner tagged 100, and the recorded OpMain
 * calls; after relaunching, it reports the latest dialog's ad title.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        ActivityController<MainActivity> game = GameHost.start();
        MainActivity activity = game.get();
        print("MainActivity started, OpMain created: " + (OpMain.getOpMain() != null));
        print("ad server answered: " + AdServer.getRequests().size() + " requests");
        for (String path : AdServer.getRequests()) {
            if (!path.startsWith("/res/")) {
                print("  " + path);
            }
        }
        print("config version " + AdConfig.getInstance().version + ", app parameters " + AdConfig.getInstance().appParams);
        for (Object group : SelfAdManager.getInstance().adGroups) {
            SelfAdHolder holder = (SelfAdHolder) group;
            print("  self ads " + holder.adType + "/" + holder.page + ": " + holder.adItems.size());
        }
        boolean launchRequested = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdk")) {
            launchRequested |= item.msg.contains("[AdType]=interstitial");
        }
        print("launch interstitial (home) requested at the first start: " + launchRequested
                + ", shown: " + (ShadowDialog.getLatestDialog() != null) + " (no config stored yet)");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View banner = content.findViewWithTag(100);
        print("banner attached to the content: " + (banner != null) + ", showing: "
                + (banner == null ? "-" : ((TextView) banner.findViewById(activity.getResources()
                .getIdentifier("bannerTitleTextView", "id", activity.getPackageName()))).getText())
                + " (BannerManager showing: " + BannerManager.getInstance().isShowing() + ")");

        print("the game received: " + ShadowOpMain.getCalls());

        // The game ends and starts again as a new process; OpMain's constructor asks for the
        // launch ad, which the stored config and data now serve.
        print("game closed; started again as a new process");
        activity = GameHost.relaunch(game).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(activity.getResources()
                .getIdentifier("adTitleTextView", "id", activity.getPackageName()));
        print("launch interstitial shown: " + (dialog != null && dialog.isShowing())
                + ", ad: " + (title == null ? "-" : title.getText()));
        print("the game received: " + ShadowOpMain.getCalls());
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
