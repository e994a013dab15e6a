/*
 * Tests of the back-press exit path in a started game: the ExitDialog with its tip text and self
 * ad, its no and yes buttons, config edits that change what the dialog shows, and finish telling
 * the game to exit. The game setup and helpers come from GameTest.
 */
package app.ads;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilin.op.OpMain;
import com.garvonia.lib.model.SelfAdData;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import standin.ShadowOpMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExitTest extends GameTest {

    /**
     * Each test reaches the exit dialog through here. It runs the looper so the dialog is shown,
     * and checks the dialog type and tip text before returning it.
     */
    private Dialog backPressed() {
        activity.onBackPressed();
        idle();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        assertEquals(activity.getString(ResourceUtils.getStringId("garvonia_exit_tip_text")),
                ((TextView) dialog.findViewById(id("exitContentTextView"))).getText().toString());
        return dialog;
    }

    @Test
    public void backShowsTheExitSelfAdWhichOpensWhenTapped() {
        Dialog dialog = backPressed();
        ImageView image = (ImageView) dialog.findViewById(id("adImageView"));
        assertNotNull(image.getDrawable());
        // The tap must start an activity whose data URL is the weburl of some ad in an "exit" page
        // group. The click is tracked under the interstitial type.
        image.performClick();
        Intent opened = nextStarted();
        boolean exitAd = false;
        for (Object group : SelfAdManager.getInstance().adGroups) {
            if ("exit".equals(((SelfAdHolder) group).page)) {
                for (Object ad : ((SelfAdHolder) group).adItems) {
                    exitAd |= opened.getDataString().equals(((SelfAdData) ad).weburl);
                }
            }
        }
        assertTrue(exitAd);
        assertTracked("interstitial", "click");
    }

    @Test
    public void noKeepsPlayingAndYesLeavesTheGame() {
        // No only closes the dialog and leaves the activity running. Yes closes it, kills the
        // process and leaves no view tagged 100 in the content view.
        backPressed().findViewById(id("noBtn")).performClick();
        assertFalse(latestDialog().isShowing());
        assertFalse(activity.isFinishing());

        backPressed().findViewById(id("yesBtn")).performClick();
        assertFalse(latestDialog().isShowing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag(100));
    }

    @Test
    public void exitControlRuleGivesThePlainQuestion() throws Exception {
        // Adding the control rule adtype=exit leaves only the plain question, with no ad image.
        reconfigure(config -> config.getJSONArray("ctrl").put(rule("adtype=exit")));
        assertNull(backPressed().findViewById(id("adImageView")));
    }

    @Test
    public void nativeAdAllowedAtExitShowsInTheExitDialog() throws Exception {
        // Only the first ad_weight entry is kept, after which the exit dialog's nativeLayout must
        // hold exactly one SelfAdView.
        reconfigure(config -> config.getJSONObject("adtype_ctrl").put("ad_weight",
                new JSONArray().put(config.getJSONObject("adtype_ctrl").getJSONArray("ad_weight").get(0))));
        ViewGroup nativeLayout = (ViewGroup) backPressed().findViewById(id("nativeLayout"));
        assertEquals(1, nativeLayout.getChildCount());
        assertTrue(nativeLayout.getChildAt(0) instanceof SelfAdView);
    }

    @Test
    public void finishTellsTheGameToExit() {
        // Finishing the activity must call exitApp once and leave OpMain.getOpMain returning null.
        activity.finish();
        assertEquals(1, ShadowOpMain.count("exitApp"));
        assertNull(OpMain.getOpMain());
    }
}
