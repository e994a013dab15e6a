/*
 * Checks the "more" and "offer" walls, which open WebActivity pages and answer page requests
 * through JS bridges. openWall takes the intent the game's call started, builds the activity from
 * it and returns the local page the WebView loaded. prompt feeds a bridge message to the
 * WebChromeClient's onJsPrompt as the page would, and returns the confirmed string. The tests read
 * the ad lists and open tasks. They check that coins reach the game multiplied by
 * Config.coinMultiplier on a follow, on an install referrer, or later through
 * callStartRewardAwaken.
 */
package com.garvonia.lib.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import app.ads.AdPlacements;
import app.ads.Config;
import app.ads.GameTest;
import app.ads.ResourceUtils;
import app.ads.SelfAdManager;

import com.elrilin.op.OpMain;
import com.garvonia.lib.model.SelfAdData;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowOpMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallsTest extends GameTest {
    /**
     * The wall under test and its WebView, set by openWall and used by prompt.
     */
    private WebActivity wall;
    private WebView web;

    /**
     * Opens the wall the game's call started and returns the page it loaded.
     */
    private String openWall(String adType) {
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(adType, intent.getStringExtra(WebActivity.AD_TYPE));
        wall = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web = (WebView) wall.findViewById(ResourceUtils.getViewId("webView"));
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must point at an existing local file; its path serves as the failure
        // message.
        assertTrue(new File(Uri.parse(page).getPath()).getAbsolutePath(), new File(Uri.parse(page).getPath()).isFile());
        return page;
    }

    /**
     * The page calls the bridge through prompt(); null when the bridge did not answer.
     */
    private String prompt(String page, String bridge, String module, String method, String param) throws Exception {
        final String[] answer = {null};
        // The receiver copies the confirmed string into answer[0], which stays null when the
        // chrome client never confirms.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // The message is the bridge name, a colon, then JSON with module, method, param and an
        // empty callback, the shape JsBridgeTest also sends.
        String message = bridge + ":" + new JSONObject().put("module", module).put("method", method)
                .put("param", param).put("callback", "");
        shadowOf(web).getWebChromeClient().onJsPrompt(web, page, message, "", result);
        return answer[0];
    }

    /**
     * Position of the first task of the given type, which the wall takes as the index param of
     * gotoTaskDetial and gotoMarket.
     */
    private int indexOf(JSONArray list, String tasktype) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (tasktype.equals(list.getJSONObject(i).optString("tasktype"))) {
                return i;
            }
        }
        throw new AssertionError("no " + tasktype + " task");
    }

    @Test
    public void moreWallListsTheInstallAdsAndOpensTheChosenOne() throws Exception {
        OpMain.callToMore();
        String page = openWall("more");
        assertTrue(page.endsWith("morewall.htm"));

        JSONArray list = new JSONObject(prompt(page, "MoreBridge", "more", "getMoreDatas", "")).getJSONArray("list");
        SelfAdData second = (SelfAdData) SelfAdManager.getInstance().getInstallAds().get(1);
        // The page list follows getInstallAds in order, so entry 1 is the second install ad.
        assertEquals(SelfAdManager.getInstance().getInstallAds().size(), list.length());
        assertEquals(second.title, list.getJSONObject(1).getString("title"));
        assertEquals(second.coins, list.getJSONObject(1).getInt("coins"));
        assertTrue(new File(Uri.parse(list.getJSONObject(1).getString("icon")).getPath()).isFile());

        // A non-numeric index opens nothing.
        prompt(page, "MoreBridge", "more", "gotoMarket", "one");
        assertNull(shadowOf(wall).getNextStartedActivity());
        // A prompt claiming a page other than the local wall gets no answer and opens nothing.
        assertNull(prompt("http://games.example.com/wall.htm", "MoreBridge", "more", "gotoMarket", "1"));
        assertNull(shadowOf(wall).getNextStartedActivity());

        // Index "1" opens the second ad's weburl and tracks more/click.
        prompt(page, "MoreBridge", "more", "gotoMarket", "1");
        assertEquals(second.weburl, shadowOf(wall).getNextStartedActivity().getDataString());
        assertTracked("more", "click");

        // exit finishes the wall activity.
        prompt(page, "MoreBridge", "more", "exit", "");
        assertTrue(wall.isFinishing());
    }

    @Test
    public void offerWallFollowTaskPaysItsCoins() throws Exception {
        assertTrue(OpMain.hasOffer());
        OpMain.callOnRewardAwaken();
        OpMain.callOferrwallPlay();
        String page = openWall("offer");
        assertTrue(page.endsWith("offerwall.htm"));

        JSONArray list = new JSONObject(prompt(page, "OfferBridge", "offer", "getOfferDatas", "")).getJSONArray("list");
        int follow = indexOf(list, "follow");
        // Task icons are local files under AdPlacements.IMAGE_PREFIX.
        assertTrue(list.getJSONObject(follow).getString("icon").startsWith("file://" + AdPlacements.IMAGE_PREFIX));
        // The detail page replaces the wall page in the same WebView, so the next prompts use its
        // URL.
        prompt(page, "OfferBridge", "offer", "gotoTaskDetial", String.valueOf(follow));
        String detail = shadowOf(web).getLastLoadedUrl();
        assertTrue(detail.endsWith("taskdetail.htm"));
        JSONObject task = new JSONObject(prompt(detail, "OfferBridge", "offer", "getTaskDetailData", ""));
        assertEquals(list.getJSONObject(follow).getString("title"), task.getString("title"));

        prompt(detail, "OfferBridge", "offer", "gotoFollow", "");
        // Following opens an https link; after idling, the task's coins times the multiplier reach
        // the game, so a 5-coin task with a multiplier of 2 would report "10".
        assertTrue(shadowOf(wall).getNextStartedActivity().getDataString().startsWith("https://"));
        idle();
        assertEquals(String.valueOf(task.getInt("coins") * Config.coinMultiplier), ShadowOpMain.last("coinsReward").value);
    }

    private SelfAdData clickInstallTask() throws Exception {
        OpMain.callOferrwallPlay();
        String page = openWall("offer");
        JSONArray list = new JSONObject(prompt(page, "OfferBridge", "offer", "getOfferDatas", "")).getJSONArray("list");
        int install = indexOf(list, "install");
        prompt(page, "OfferBridge", "offer", "gotoMarket", String.valueOf(install));
        // getAdsByFilter(0) must list the ads in the wall's order so the same index finds the
        // clicked ad.
        SelfAdData ad = (SelfAdData) SelfAdManager.getInstance().getAdsByFilter(0).get(install);
        PackageInfo installed = new PackageInfo();
        installed.packageName = ad.pkgname;
        // Marks the clicked package as installed in the shadow PackageManager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        return ad;
    }

    private void referrerArrives(String pkgName) {
        // Sends the Play Store install referrer broadcast naming the package in the "id" extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("id", pkgName).putExtra("referrer", "utm_source=garvonia&utm_content=offer"));
        idle();
    }

    @Test
    public void installedTaskPaysWhenItsReferrerArrives() throws Exception {
        // This test calls callOnRewardAwaken before the click; the next one skips it, and its
        // payment waits for callStartRewardAwaken.
        OpMain.callOnRewardAwaken();
        SelfAdData ad = clickInstallTask();
        // A referrer for a package that was never clicked pays nothing.
        referrerArrives("com.dortevex.unknown");
        assertNull(ShadowOpMain.last("coinsReward"));
        referrerArrives(ad.pkgname);
        assertEquals(String.valueOf(ad.coins * Config.coinMultiplier), ShadowOpMain.last("coinsReward").value);
    }

    @Test
    public void installSeenBeforeTheListenerIsPaidByRewardAwaken() throws Exception {
        SelfAdData ad = clickInstallTask();
        // the game's process ended after the click: the task is only in the preferences
        SelfAdManager.getInstance().taskAds.clear();
        referrerArrives(ad.pkgname);
        // The referrer alone pays nothing here; the reward waits for the next call.
        assertNull(ShadowOpMain.last("coinsReward"));
        OpMain.callStartRewardAwaken();
        assertEquals(String.valueOf(ad.coins * Config.coinMultiplier), ShadowOpMain.last("coinsReward").value);
        // A second call must not pay again, so the count stays at 1.
        OpMain.callStartRewardAwaken();
        assertEquals(1, ShadowOpMain.count("coinsReward"));
    }
}
