package app.ads;

import com.elrilin.op.OpMain;
import com.garvonia.lib.AdListener;
import com.garvonia.lib.SDKAgent;
import com.garvonia.lib.model.AdBase;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.ShadowOpMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RewardedVideoTest extends GameTest {

    @Test
    public void watchedVideoPaysTwiceTheCoinCurrency() {
        assertTrue(OpMain.callIsVideoReady());
        OpMain.callVideoPlay();
        idle();
        assertEquals(1, UnityAds.getShows());
        assertEquals("20", ShadowOpMain.last("coinsReward").value);
        assertTrue(Prefs.getInstance().getLong("last_shown_video") > 0);
    }

    @Test
    public void listenerHearsTheVideoShownThenClosed() {
        final List<String> heard = new ArrayList<>();
        SDKAgent.showVideo(activity, new AdListener() {
            @Override
            public void adLoadSucceeded(AdBase ad) {
                heard.add("loaded");
            }

            @Override
            public void noAdFound() {
                heard.add("noAdFound");
            }

            @Override
            public void adShown(AdBase ad) {
                heard.add("shown");
            }

            @Override
            public void adClosed(AdBase ad) {
                heard.add("closed");
            }

            @Override
            public void adClicked() {
                heard.add("clicked");
            }
        });
        idle();
        assertEquals("[loaded, shown, closed]", heard.toString());
    }

    @Test
    public void videoControlRuleMeansNoVideoAndNoCoins() throws Exception {
        reconfigure(config -> config.getJSONArray("ctrl").put(rule("adtype=video")));
        assertFalse(OpMain.callIsVideoReady());
        OpMain.callVideoPlay();
        idle();
        assertEquals(0, UnityAds.getShows());
        assertNull(ShadowOpMain.last("coinsReward"));
    }
}
