/*
 * Base class for tests that run the whole game. Before each test, GameHost.start gives a
 * MainActivity controller, and the subclasses use its activity. The helpers step the main looper,
 * find the latest dialog and the next started intent, wait for tracked events, and reload the ad
 * config with edits. Dialogs and clicks that are posted to the main looper only take effect after
 * idle runs, which is why most checks come after an idle call.
 */
package app.ads;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevex.cookieblast.free.MainActivity;
import com.garvonia.lib.AdListener;
import com.garvonia.lib.model.AdBase;
import com.garvonia.lib.model.SelfAdData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;
import standin.GameHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game with the ad server stand-in's data loaded, as every job test begins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * A test may replace this controller to restart the game mid-test.
     */
    protected ActivityController<MainActivity> game;
    protected MainActivity activity;

    @Before
    public void startGame() {
        game = GameHost.start();
        activity = game.get();
    }

    /**
     * Runs the tasks that are due on the paused main looper now, without moving its clock forward.
     * Delayed tasks need ShadowLooper.idleMainLooper with a duration.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * View ids are looked up by name through ResourceUtils rather than through the R class.
     */
    protected static int id(String name) {
        return ResourceUtils.getViewId(name);
    }

    /**
     * The last dialog Robolectric saw, which is null if none was created.
     */
    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Shows the interstitial the request leads to and checks that it holds one of the self ads.
     */
    protected static Dialog shownAd() {
        idle();
        Dialog dialog = latestDialog();
        // The title only has to match one of the interstitial self ads, because the test does not
        // know which one was chosen.
        assertTrue(dialog instanceof InterstitialDialog && dialog.isShowing());
        String title = ((TextView) dialog.findViewById(id("adTitleTextView"))).getText().toString();
        boolean known = false;
        for (Object ad : SelfAdManager.getInstance().getAdsForType("interstitial")) {
            known |= ((SelfAdData) ad).title.equals(title);
        }
        assertTrue(title, known);
        assertNotNull(((ImageView) dialog.findViewById(id("adImageView"))).getDrawable());
        return dialog;
    }

    /**
     * The next activity started from the game's activity or from the application.
     */
    protected Intent nextStarted() {
        // The activity is checked first, and then the application, which catches activities that
        // are started from the application context.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String eventLog() {
        return Prefs.getInstance().getString("event_log");
    }

    /**
     * Waits until an event was recorded: still batched in event_log or already posted to the
     * stand-in's event log.
     */
    protected static void assertTracked(final String adtype, final String event) {
        assertTracked(adtype, event, null);
    }

    /**
     * With a package name, only an event about that package's ad counts.
     */
    protected static void assertTracked(final String adtype, final String event, final String obj) {
        // Each poll rebuilds the full list: the batch still held in prefs, plus every "infos"
        // entry of every post the AdServer received. Parse errors become an AssertionError, so the
        // test fails at once instead of polling until the 5000 ms timeout.
        GameHost.waitUntil(() -> {
            try {
                JSONArray events = new JSONArray(eventLog() == null ? "[]" : eventLog());
                for (String post : AdServer.getLogPosts()) {
                    JSONArray infos = new JSONObject(post).getJSONArray("infos");
                    for (int i = 0; i < infos.length(); i++) {
                        events.put(infos.get(i));
                    }
                }
                for (int i = 0; i < events.length(); i++) {
                    JSONObject info = events.getJSONObject(i);
                    if (adtype.equals(info.optString("adtype")) && event.equals(info.optString("event"))
                            && (obj == null || obj.equals(info.optString("obj")))) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000);
    }

    /**
     * Lets the edit lambdas call JSONObject methods that throw checked exceptions.
     */
    protected interface ConfigEdit {
        void apply(JSONObject config) throws Exception;
    }

    /**
     * Loads the stand-in's config again with a change, as if the ad server had sent it.
     */
    protected static void reconfigure(ConfigEdit edit) throws Exception {
        // Each call starts again from the config file, so edits from earlier calls do not add up.
        // videoRule is cleared before the edited config is parsed.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/config.json")), StandardCharsets.UTF_8));
        edit.apply(config);
        AdConfig.getInstance().videoRule = null;
        AdConfig.parseConfig(config.toString());
    }

    /**
     * Gives a rule object with priority 1. Tests append it to ctrl or gift arrays, and may put
     * extra keys such as video on it.
     */
    protected static JSONObject rule(String condition) throws Exception {
        return new JSONObject().put("condition", condition).put("priority", 1);
    }

    /**
     * An ad listener that writes down what it hears.
     */
    protected static class HeardListener implements AdListener {
        /**
         * heard keeps the order of the callbacks. ads only grows on loaded, shown and closed, so
         * its indexes do not line up with heard.
         */
        public final List<String> heard = new ArrayList<>();
        public final List<AdBase> ads = new ArrayList<>();

        @Override
        public void adLoadSucceeded(AdBase ad) {
            heard.add("loaded");
            ads.add(ad);
        }

        @Override
        public void noAdFound() {
            heard.add("noAdFound");
        }

        @Override
        public void adShown(AdBase ad) {
            heard.add("shown");
            ads.add(ad);
        }

        @Override
        public void adClosed(AdBase ad) {
            heard.add("closed");
            ads.add(ad);
        }

        @Override
        public void adClicked() {
            heard.add("clicked");
        }
    }
}
