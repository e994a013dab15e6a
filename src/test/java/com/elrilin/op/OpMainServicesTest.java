/*
 * Exercises OpMain's calls into billing, Play Games, sharing, online parameters, level rules and
 * analytics on the GameTest fixture. ShadowOpMain records each callback the game receives, with
 * its value and thread. The tests read these back by name through count and last.
 */
package com.elrilin.op;

import android.content.Intent;

import app.ads.AdPlacements;
import app.ads.GameTest;
import app.ads.InterstitialController;

import com.common.utils.GooglePlayBillingUtil;
import com.common.utils.GooglePlaySocial;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.junit.Test;

import standin.GameHost;
import standin.ShadowOpMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OpMainServicesTest extends GameTest {
    /**
     * Product id used both to start the purchase and as the value the game must receive.
     */
    private static final String COINS = "com.dortevex.cookieblast.coins1";

    @Test
    public void purchaseReachesTheGameOnlyWhenBillingCompletesIt() {
        OpMain.callLaunchPurchaseFlow(COINS);
        idle();
        // Starting the flow alone pays nothing; only completePurchase reaches the game.
        assertEquals(0, ShadowOpMain.count("paySucc"));

        GooglePlayBillingUtil.getInstance().completePurchase(COINS);
        // The callback arrives on another thread, so the test polls for up to 5000 ms.
        GameHost.waitUntil(() -> ShadowOpMain.count("paySucc") == 1, 5000);
        assertEquals(COINS, ShadowOpMain.last("paySucc").value);
        // The game must be called on the thread named GLThread.
        assertEquals("GLThread", ShadowOpMain.last("paySucc").thread);
        // After completion, a result for request 1001 with code 0 and no data must be reported as
        // not handled.
        assertFalse(GooglePlayBillingUtil.getInstance().onActivityResult(1001, 0, null));
    }

    @Test
    public void playGamesKeepsScoresAchievementsAndSignsOut() {
        // Sign-in already succeeded once during the fixture's start.
        assertEquals(1, ShadowOpMain.count("signSucc"));
        OpMain.callSubmitRankInfo("board", 1200);
        OpMain.callAchievementsUnlock("first_win");
        OpMain.callRank();
        OpMain.callToAchievements();
        assertEquals(1200, GooglePlaySocial.getScore("board"));
        assertTrue(GooglePlaySocial.isUnlocked("first_win"));
        assertEquals(1, GooglePlaySocial.getRankShown());
        assertEquals(1, GooglePlaySocial.getAchievementsShown());

        OpMain.callSignOut();
        assertFalse(GooglePlaySocial.isSignedIn());
        assertEquals(1, ShadowOpMain.count("signOutSucc"));
    }

    @Test
    public void shareAndMarketOpenTheirIntents() {
        // Both the shared text and the market view intent use this URI built from the package
        // name.
        String market = "market://details?id=" + activity.getPackageName();
        OpMain.callShare();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Play Cookie Blast", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I am playing Cookie Blast. Get it at " + market, share.getStringExtra(Intent.EXTRA_TEXT));

        OpMain.callViewInMarket();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(market, view.getDataString());
    }

    @Test
    public void onlineParametersFollowTheLevelTable() throws Exception {
        // Values from the served level table: levels 5 and 10 both read 5, level 12 reads 8 and
        // level 0 reads 0; an unknown name falls back to 0.5.
        assertEquals(8, OpMain.getOnlineParam(12));
        assertEquals(5, OpMain.getOnlineParam(5));
        assertEquals(5, OpMain.getOnlineParam(10));
        assertEquals(0, OpMain.getOnlineParam(0));
        assertEquals(0.3f, OpMain.getOnlineParamByName("level_gap"), 0.0001f);
        assertEquals(0.5f, OpMain.getOnlineParamByName("no_such_param"), 0.0001f);

        // With a three-entry table level 12 reads 0, and a non-numeric level_gap falls back to 0.5
        // like an unknown name.
        reconfigure(config -> config.getJSONObject("app").put("big_banner_distance", "{0,5,10}").put("level_gap", "x"));
        assertEquals(0, OpMain.getOnlineParam(12));
        assertEquals(0.5f, OpMain.getOnlineParamByName("level_gap"), 0.0001f);
        // A non-numeric entry anywhere in the table also makes level 12 read 0.
        reconfigure(config -> config.getJSONObject("app").put("big_banner_distance", "{0,5,ten,8}"));
        assertEquals(0, OpMain.getOnlineParam(12));
    }

    @Test
    public void levelReachesTheSdkRules() throws Exception {
        // The rule blocks interstitials from level 5 up; setLevel stores the level in
        // AdPlacements.level, so level 3 still has one and level 7 does not.
        reconfigure(config -> config.getJSONArray("ctrl").put(rule("adtype=interstitial&level>=5")));
        OpMain.setLevel(3);
        assertEquals(3, AdPlacements.level);
        assertTrue(InterstitialController.getInstance().hasInterstitial("level_end"));
        OpMain.setLevel(7);
        assertFalse(InterstitialController.getInstance().hasInterstitial("level_end"));
    }

    @Test
    public void lifecycleReachesTheAnalyticsServices() {
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(PushAgent.getInstance(activity).isStarted() && PushAgent.getInstance(activity).isEnabled());
        assertEquals(1, MobclickAgent.getResumes());
        // Activations are read before pausing because the fixture's start already added some; the
        // pause must add exactly one, plus one Umeng pause.
        int activations = AppEventsLogger.getActivations();
        game.pause();
        assertEquals(1, MobclickAgent.getPauses());
        assertEquals(activations + 1, AppEventsLogger.getActivations());
    }
}
