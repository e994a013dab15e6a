/*
 * Tests of interstitials in the running game: position requests, the click and close buttons and
 * the gap between shows, competing requests, after-position requests under delay rules, control
 * rules and the gift split between self ad and video. The tests set openTime and lastShowTime
 * directly to get past the close-delay and gap checks without waiting.
 */
package app.ads;

import android.app.Dialog;
import android.content.Intent;

import com.elrilin.op.OpMain;
import com.garvonia.lib.SDKAgent;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import com.unity3d.ads.android.UnityAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class InterstitialAdsTest extends GameTest {

    @Test
    public void positionAdOpensItsAdAndClosesAndKeepsTheGap() {
        // The yes button opens the ad's URL as a VIEW intent and records an interstitial click.
        OpMain.callShowInterstitial("level_end");
        InterstitialDialog dialog = (InterstitialDialog) shownAd();

        dialog.findViewById(id("yesBtn")).performClick();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://games.example.com/"));
        assertTracked("interstitial", "click");

        // With openTime 0 the close delay counts as long past, so the close button works at once.
        dialog.openTime = 0;
        dialog.findViewById(id("closeBtn")).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // A second request right after the first falls inside the gap, so the latest dialog is
        // still the old one.
        OpMain.callShowInterstitial("level_end");
        idle();
        assertSame(dialog, latestDialog());
    }

    @Test
    public void noButtonClosesOnlyAfterTheCloseDelay() {
        OpMain.callShowInterstitial("level_end");
        InterstitialDialog dialog = (InterstitialDialog) shownAd();
        // With an open time a minute ahead, the close delay has not passed and no is ignored.
        dialog.openTime = System.currentTimeMillis() + 60000;
        dialog.findViewById(id("noBtn")).performClick();
        assertTrue(dialog.isShowing());
        dialog.openTime = 0;
        dialog.findViewById(id("noBtn")).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSecondRequestWhileTheFirstShowsHearsNoAd() {
        HeardListener listener = new HeardListener();
        // Two requests are made in a row before the looper runs. The first is shown, and the
        // listener must also have heard noAdFound for the second.
        InterstitialController.getInstance().loadAndShow(activity, "level_end", listener);
        InterstitialController.getInstance().loadAndShow(activity, "level_end", listener);
        shownAd();
        assertTrue(listener.heard.toString(), listener.heard.contains("noAdFound"));
    }

    @Test
    public void afterPositionAdShowsOnlyWhenTheDelayRuleSkippedTheBeforeOne() throws Exception {
        // After a position ad was shown, the after-position request shows nothing, even once
        // lastShowTime is cleared.
        OpMain.callShowInterstitial("level_end");
        shownAd().dismiss();
        InterstitialController.getInstance().lastShowTime = 0;
        OpMain.callShowInterstitialByAfter("level_end");
        idle();
        assertFalse(latestDialog().isShowing());

        // With posweight 0|1, the before-position show is skipped, as the AdRulesTest odds show.
        // Delay type 2 takes the top of 0-1500, so the after request waits 1500 ms.
        reconfigure(config -> config.getJSONObject("ad").getJSONObject("strategy").getJSONObject("interstitial")
                .getJSONArray("delay").getJSONObject(0).put("posweight", "default:0|1").put("delaytype", "default:2").put("delaytime", "default:0-1500"));
        InterstitialController.getInstance().lastShowTime = 0;
        OpMain.callShowInterstitial("level_end");
        idle();
        assertFalse(latestDialog().isShowing());
        OpMain.callShowInterstitialByAfter("level_end");
        idle();
        assertFalse(latestDialog().isShowing());
        // Moves the looper clock forward 1500 ms so the delayed show runs.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        shownAd();
    }

    @Test
    public void controlRuleBlocksInterstitialsAndTellsTheListener() throws Exception {
        // The control rule makes the listener hear only noAdFound, and even the must-show call
        // opens no dialog.
        reconfigure(config -> config.getJSONArray("ctrl").put(rule("adtype=interstitial")));
        HeardListener listener = new HeardListener();
        SDKAgent.showInterstitial(activity, true, 1, "level_end", listener);
        idle();
        assertEquals("[noAdFound]", listener.heard.toString());
        OpMain.mustbeShowInterstitial();
        idle();
        assertNull(latestDialog());
    }

    @Test
    public void giftAdShowsWhatTheVideoRulePicks() throws Exception {
        // With video -1:1 the gift goes to a self ad and the video show count stays 0. With 1:-1
        // it becomes one video show.
        reconfigure(config -> config.getJSONObject("ad").getJSONObject("strategy").getJSONObject("interstitial")
                .put("gift", new JSONArray().put(rule("").put("video", "-1:1"))));
        OpMain.showGiftAd();
        shownAd().dismiss();
        assertEquals(0, UnityAds.getShows());

        reconfigure(config -> config.getJSONObject("ad").getJSONObject("strategy").getJSONObject("interstitial")
                .put("gift", new JSONArray().put(rule("").put("video", "1:-1"))));
        OpMain.showGiftAd();
        idle();
        assertEquals(1, UnityAds.getShows());
    }
}
