/*
 * Tests of background pushes and event posting. A connectivity change while the game is in the
 * background pushes one self-ad notification, whose tap opens the ad URL and is tracked. Events
 * wait in the prefs "event_log" batch until ten are collected and posted to the AdServer. Events
 * still waiting when the game is destroyed are sent after it starts again.
 */
package app.ads;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garvonia.lib.model.SelfAdData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServer;
import standin.GameHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndEventsTest extends GameTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The 10 seconds of looper time let delayed work started by the broadcast run.
     */
    private static void connectivityChanges() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    @Test
    public void connectivityChangeInTheBackgroundPushesOneSelfAdThatOpensWhenTapped() {
        // A cached importance makes the game's own process look like it is in the background.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), android.os.Process.myPid(), null);
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));

        // Two changes in a row must still leave only one notification.
        connectivityChanges();
        connectivityChanges();
        assertEquals(1, notifications().size());
        Notification pushed = notifications().get(0);
        SelfAdData ad = null;
        // The pushed ad is found by its title, and its short description must be the notification
        // text.
        for (Object item : SelfAdManager.getInstance().getAdsForType(AdPlacements.PUSH)) {
            if (((SelfAdData) item).title.equals(pushed.extras.getString(Notification.EXTRA_TITLE))) {
                ad = (SelfAdData) item;
            }
        }
        assertEquals(ad.sdesc, pushed.extras.getString(Notification.EXTRA_TEXT));

        // An activity that handles https VIEW intents is registered so the tap's URL can be
        // resolved. The intent saved in the content PendingIntent is then broadcast, as a tap
        // would send it.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        app().sendBroadcast(shadowOf(pushed.contentIntent).getSavedIntent());
        idle();
        assertEquals(ad.weburl, nextStarted().getDataString());
        assertTracked(AdPlacements.PUSH, "click");
    }

    private static JSONArray batch() throws Exception {
        return new JSONArray(eventLog() == null ? "[]" : eventLog());
    }

    @Test
    public void eventsArePostedByTensAndWaitingOnesSurviveARestart() throws Exception {
        AdEventTracker tracker = AdEventTracker.getInstance();
        // Starts from whatever is already batched, so exactly the tenth event empties the prefs
        // log. That yields one post holding all ten events plus the model, "Android " plus the OS
        // version, and the host.
        for (int i = batch().length(); i < 10; i++) {
            tracker.track("level_" + i, "interstitial", "show", null);
        }
        assertNull(eventLog());
        GameHost.waitUntil(() -> AdServer.getLogPosts().size() == 1, 5000);
        JSONObject post = new JSONObject(AdServer.getLogPosts().get(0));
        assertEquals(10, post.getJSONArray("infos").length());
        assertEquals(DeviceInfo.getModel(), post.getString("model"));
        assertEquals("Android " + DeviceInfo.getOsVersion(), post.getString("osv"));
        assertEquals("cookieblast-free", post.getString("host"));

        // Three events stay batched, and the game is then destroyed and started again.
        for (int i = 0; i < 3; i++) {
            tracker.track("kept", "more", "show", null);
        }
        assertTrue(batch().length() >= 3);
        game.pause().stop().destroy();
        game = GameHost.start();
        // At most ten more events are tracked, stopping once a post appears. The first post must
        // hold a "kept" event, so the batch from before the restart was loaded and sent.
        for (int i = 0; i < 10 && AdServer.getLogPosts().isEmpty(); i++) {
            AdEventTracker.getInstance().track("after", "more", "show", null);
            idle();
        }
        GameHost.waitUntil(() -> !AdServer.getLogPosts().isEmpty(), 5000);
        assertTrue(AdServer.getLogPosts().get(0).contains("\"page\":\"kept\""));
    }
}
