/*
 * Drives rewarded video through SDKAgent and OpMain on the shared GameTest fixture, idling the
 * looper so queued callbacks reach a HeardListener. The tests check the loaded, shown, closed
 * sequence, and that OpMain's play pays "20" coins and stamps last_shown_video. They also check
 * that a null zone or a fetch failure reports noAdFound, and that a video control rule blocks both
 * play and reward.
 */
package app.ads;

import com.elrilin.op.OpMain;
import com.garvonia.lib.SDKAgent;
import com.unity3d.ads.android.UnityAds;


import org.junit.Test;

import standin.ShadowOpMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RewardedVideoTest extends GameTest {

    @Test
    public void watchedVideoIsShownThenClosedAndPaysTwiceTheCoinCurrency() {
        HeardListener listener = new HeardListener();
        SDKAgent.showVideo(activity, listener);
        idle();
        assertEquals("[loaded, shown, closed]", listener.heard.toString());
        assertFalse(listener.ads.contains(null));

        assertTrue(OpMain.callIsVideoReady());
        OpMain.callVideoPlay();
        idle();
        // Two shows in all: the one through SDKAgent and the one through OpMain.
        assertEquals(2, UnityAds.getShows());
        // The reward reaches the game as the string "20", read from ShadowOpMain's record of
        // coinsReward calls.
        assertEquals("20", ShadowOpMain.last("coinsReward").value);
        assertTrue(Prefs.getInstance().getLong("last_shown_video") > 0);
    }

    @Test
    public void aVideoThatIsNotReadyOrFailsTellsTheListenerNoAd() {
        SDKAgent.setUntiyZoneId(null);
        HeardListener listener = new HeardListener();
        SDKAgent.showVideo(activity, listener);
        idle();
        assertEquals("[noAdFound]", listener.heard.toString());

        SDKAgent.setUntiyZoneId("rewardedVideo");
        // With the zone restored this show runs through loaded, shown and closed; failing the
        // provider's fetch afterwards adds one more noAdFound.
        SDKAgent.showVideo(activity, listener);
        idle();
        ((UnityAdProvider) VideoAdManager.getInstance().controller).onFetchFailed();
        idle();
        assertEquals("[noAdFound, loaded, shown, closed, noAdFound]", listener.heard.toString());
    }

    @Test
    public void videoControlRuleMeansNoVideoAndNoCoins() throws Exception {
        // Appends a ctrl rule matching adtype=video to the served config, which must stop the
        // video and its reward.
        reconfigure(config -> config.getJSONArray("ctrl").put(rule("adtype=video")));
        assertFalse(OpMain.callIsVideoReady());
        OpMain.callVideoPlay();
        idle();
        assertEquals(0, UnityAds.getShows());
        assertNull(ShadowOpMain.last("coinsReward"));
    }
}
