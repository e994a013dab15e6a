/*
 * Checks the first game start. OpMain must hold the activity, the config and self-ad requests must
 * go to the app's server paths, and both versions must read "1". The tag-100 banner must be shown,
 * and the AdSdk log must show the launch interstitial being asked for. Only the relaunch shows the
 * launch ad, which must close itself within eight seconds of looper time.
 */
package com.dortevex.cookieblast.free;

import android.app.Dialog;
import android.view.ViewGroup;

import app.ads.AdConfig;
import app.ads.GameTest;
import app.ads.SelfAdManager;

import com.elrilin.op.OpMain;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServer;
import standin.GameHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GameStartTest extends GameTest {

    @Test
    public void startLoadsTheAdsShowsTheBannerAndTheNextStartShowsTheLaunchAd() {
        assertSame(activity, OpMain.getOpMain().getMainActivity());
        assertTrue(AdServer.getRequests().contains("/v1/cfg/1/1/cookieblast-free"));
        assertTrue(AdServer.getRequests().contains("/v1/get/1/1/opt/cookieblast-free"));
        assertEquals("1", AdConfig.getInstance().version);
        assertEquals("1", SelfAdManager.getInstance().version);
        assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag(100));
        // Scans the AdSdk log for the exact interstitial request with gap 1; the |= keeps a match
        // found earlier in the list.
        boolean launchAdAsked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdk")) {
            launchAdAsked |= item.msg.equals("[AdType]=interstitial [gap]=1");
        }
        assertTrue(launchAdAsked);
        // the first start has no config yet when the constructor asks
        assertNull(latestDialog());

        game = GameHost.relaunch(game);
        Dialog dialog = shownAd();
        // Advances the main looper clock eight seconds; the launch dialog must have closed by
        // then.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }
}
