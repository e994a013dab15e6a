/*
 * Exercises the push scheduling in PushConfig under Robolectric. setUp points AdPlacements at the
 * test application, opens every hour of the day and sets delays of 0, 0, 24 and 72 hours. Each
 * test then moves the stored base time back so that a chosen delay window is due. The tests check
 * that shouldPushNow answers true once per window and records that window's index, and that a
 * foreground connectivity broadcast leaves the due window in place. They also check that nothing
 * is pushed outside the active hours, that an adaptive icon still yields a bitmap, and that
 * AdDataSerializer round-trips an ad.
 */
package app.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;

import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.model.SelfImageInfo;
import com.garvonia.lib.model.SelfMarketInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    /**
     * One hour in milliseconds, used to turn hour offsets into the millisecond timestamps kept in
     * Prefs.
     */
    private static final long HOUR = 3600000L;
    private final PushConfig push = PushConfig.getInstance();

    @Before
    public void setUp() {
        AdPlacements.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Covers the whole day, so the hour the test runs at never blocks a push unless a test
        // narrows it.
        push.activeHours = "0-23";
        // Delays in hours counted from the base time: a base 30 hours back reaches delay 24 at
        // index 2, and a base 80 hours back reaches delay 72 at index 3.
        push.pushDelays = "0,0,24,72";
    }

    /**
     * Moves the base time the delays count from, so the game looks as if it started the given
     * number of hours ago.
     */
    private static void startedHoursAgo(long hours) {
        Prefs.getInstance().putLong("push_base_time", System.currentTimeMillis() - hours * HOUR);
    }

    @Test
    public void eachDelayWindowPushesOnceAndNotWithinThreeMinutes() {
        // 30 hours passes the delays 0, 0 and 24 but not 72, so the window due is index 2.
        startedHoursAgo(30);
        assertTrue(push.shouldPushNow());
        assertEquals(2, Prefs.getInstance().getInt("last_push_index"));
        // Window 2 has just been pushed, so an immediate second call is refused.
        assertFalse(push.shouldPushNow());

        // Backdating the last push by four minutes clears the three-minute gap, yet window 2 is
        // already spent, so the answer stays false.
        Prefs.getInstance().putLong("last_push_time", System.currentTimeMillis() - 4 * 60000L);
        assertFalse(push.shouldPushNow());
        // 80 hours now reaches the 72-hour delay, which opens window 3.
        startedHoursAgo(80);
        assertTrue(push.shouldPushNow());
        assertEquals(3, Prefs.getInstance().getInt("last_push_index"));
    }

    @Test
    public void connectivityChangeInTheForegroundKeepsTheDueWindow() {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the app's own process as foreground in the shadow ActivityManager, so the
        // receiver sees the game on screen when the broadcast arrives.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
        startedHoursAgo(30);
        // The connectivity broadcast must not use up the window due at 30 hours; the push still
        // goes out afterwards.
        ReferrerReceiver.handleIntent(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(push.shouldPushNow());
    }

    @Test
    public void adaptiveAppIconBecomesTheNotificationBitmap() {
        Context app = RuntimeEnvironment.getApplication();
        BitmapDrawable layer = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
        // The installed icon is an AdaptiveIconDrawable with a white background and a 108 by 108
        // bitmap layer, not a plain BitmapDrawable; getAppIcon must still return a bitmap.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), layer));
        assertNotNull(ReferrerReceiver.getAppIcon(app));
    }

    @Test
    public void noPushOutsideTheActiveHours() {
        startedHoursAgo(30);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Allows only the next hour: at 13 o'clock this gives "14-14", and at 23 the modulo wraps
        // it to "0-0", so the current hour is always outside.
        push.activeHours = (hour + 1) % 24 + "-" + (hour + 1) % 24;
        assertFalse(push.shouldPushNow());
        // An empty string allows no hour at all.
        push.activeHours = "";
        assertFalse(push.shouldPushNow());
    }

    @Test
    public void serializedAdReadsBackWithItsImagesAndMarket() throws Exception {
        SelfAdData ad = new SelfAdData();
        ad.title = "Jelly Rush";
        ad.pkgname = "com.dortevex.jellyrush";
        ad.coins = 12;
        ad.market = new SelfMarketInfo();
        ad.market.marketName = "com.android.vending";
        ad.market.marketPackages = new String[]{"com.example.store"};
        SelfImageInfo image = new SelfImageInfo();
        image.fileName = "jellyrush_l.png";
        image.orientation = "l";
        // The list is read back below with casts to SelfImageInfo, so it must come back holding
        // typed image objects.
        ad.img = new ArrayList();
        ad.img.add(image);

        // Serializes to JSON and parses it back, checking the nested market object, its string
        // array and the image list survive.
        SelfAdData back = (SelfAdData) AdDataSerializer.fromJson(AdDataSerializer.serialize(ad), SelfAdData.class);
        assertEquals(ad.title, back.title);
        assertEquals(ad.pkgname, back.pkgname);
        assertEquals(12, back.coins);
        assertEquals("com.android.vending", back.market.marketName);
        assertArrayEquals(ad.market.marketPackages, back.market.marketPackages);
        assertEquals("jellyrush_l.png", ((SelfImageInfo) back.img.get(0)).fileName);
        assertEquals("l", ((SelfImageInfo) back.img.get(0)).orientation);
    }
}
