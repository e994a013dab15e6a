/*
 * Checks where the screen ads land in the game activity's content view: banners, native self ads
 * and the floating icon, each started through OpMain's static calls. Helpers count BannerView
 * children and find the RelativeLayout holding the native ad. They then assert that ad view's size
 * and translation against values worked out from the display metrics. Several tests idle between
 * shows so queued main-thread work runs first. The icon test also adds a dialog rule to the config
 * and checks that a click then opens an InterstitialDialog.
 */
package app.ads;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dortevex.cookieblast.free.MainActivity;
import com.elrilin.op.OpMain;
import com.garvonia.lib.model.SelfAdData;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ScreenAdsTest extends GameTest {

    private ViewGroup content() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Counts only direct children of the content view; a banner nested deeper would not be
     * counted.
     */
    private int banners() {
        int count = 0;
        for (int i = 0; i < content().getChildCount(); i++) {
            count += content().getChildAt(i) instanceof BannerView ? 1 : 0;
        }
        return count;
    }

    /**
     * Returns the first RelativeLayout child and fails the test when there is none.
     */
    private RelativeLayout nativeContainer() {
        for (int i = 0; i < content().getChildCount(); i++) {
            if (content().getChildAt(i) instanceof RelativeLayout) {
                return (RelativeLayout) content().getChildAt(i);
            }
        }
        throw new AssertionError("no native container");
    }

    /**
     * True only for a non-null ad that SelfAdManager lists for that placement type, so an ad from
     * another group fails.
     */
    private static boolean inGroup(String type, SelfAdData ad) {
        return ad != null && SelfAdManager.getInstance().getAdsForType(type).contains(ad);
    }

    /**
     * The native ad on screen: a self ad of the native group at the given size and offset.
     */
    private void assertNativeAt(int width, int height, float x, float y) {
        assertEquals(1, nativeContainer().getChildCount());
        SelfAdView view = (SelfAdView) nativeContainer().getChildAt(0);
        assertTrue(inGroup("native", view.adData));
        assertEquals(width, view.getLayoutParams().width);
        assertEquals(height, view.getLayoutParams().height);
        // Translations are floats; the half-pixel delta absorbs rounding from the integer layout
        // maths.
        assertEquals(x, view.getTranslationX(), 0.5f);
        assertEquals(y, view.getTranslationY(), 0.5f);
    }

    @Test
    public void bannerShowsASelfAdOnceAndHides() {
        OpMain.showBanner();
        // The second call must not add another banner.
        OpMain.showBanner();
        assertEquals(1, banners());
        // Tag 100 identifies the banner here and in GameStartTest.
        BannerView banner = (BannerView) content().findViewWithTag(100);
        assertTrue(inGroup("banner", banner.adData));
        assertNotNull(banner.findViewById(id("bannerTitleTextView")));

        OpMain.hiddenBanner();
        assertEquals(0, banners());

        // Counts the process's open file descriptors before fifty loads of the same icon; growth
        // must stay under 20, so the loads cannot each keep a handle open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            assertNotNull(AdPlacements.getInstance().loadBitmap(banner.adData.iconurl));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 20);

        // After recreation the banner must appear again and belong to the new activity, not the
        // destroyed one.
        activity = game.recreate().get();
        assertEquals(1, banners());
        assertSame(activity, content().findViewWithTag(100).getContext());
    }

    @Test
    public void gameOpenedAgainInTheSameProcessKeepsItsSelfAds() {
        // Tears the activity down and builds a fresh MainActivity in the same test process; the
        // native self ads must still be there.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(SelfAdManager.getInstance().getAdsForType("native").isEmpty());
    }

    @Test
    public void gdtNativeAdsLoadOnceConfigured() throws Exception {
        // Gives the first base entry of the native strategy the weight self:1,gdt:1 so GDT ads are
        // loaded too.
        reconfigure(config -> config.getJSONObject("ad").getJSONObject("strategy").getJSONObject("native")
                .getJSONArray("base").getJSONObject(0).put("weight", "self:1,gdt:1"));
        NativeAdManager.cacheNative();
        idle();
        assertTrue(GdtNativeAds.getInstance().isReady());
        assertNotNull(GdtNativeAds.getInstance().nextAd());
    }

    @Test
    public void nativeAdTypesSitWhereOpMainPutsThem() {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        int w = screen.widthPixels;
        int h = screen.heightPixels;
        assertTrue(OpMain.isNativeAdsAvailable());

        OpMain.showNativeAd(0, 0, 0);
        // Type 0: full width, half height, top at two fifths of the height; for h = 800 that is
        // 400 high at y = 320. The banner is hidden while the native ad shows and returns after
        // hiddenNativeAd.
        assertNativeAt(w, h / 2, 0, h / 5 * 2);
        assertEquals(0, banners());
        OpMain.hiddenNativeAd();
        assertEquals(0, nativeContainer().getChildCount());
        assertEquals(1, banners());

        idle();
        OpMain.showNativeAd(1, 0, 0);
        // Type 1 sits h / 800 * 10 pixels higher, so h = 800 gives y = 310; integer division makes
        // the shift 0 for h below 800.
        assertNativeAt(w, h / 2, 0, h / 5 * 2 - h / 800 * 10);
        idle();
        OpMain.showNativeAd(2, 0, 0);
        // Type 2 has its top at a tenth of the height, 80 for h = 800.
        assertNativeAt(w, h / 2, 0, h / 10);
    }

    @Test
    public void nativeAdByPositionAndByButtonFollowTheirComments() {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        int w = screen.widthPixels;
        int h = screen.heightPixels;

        OpMain.showNativeAdByPostion(0.3f);
        // Height is the fraction of the screen and width follows the 1.47465437788 aspect, capped
        // to the screen width with the height recomputed. For w = 480 and h = 800: height 240,
        // width 353, so no cap; x = (480 - 353) / 2 = 63.5 and y = 800 - 240 = 560.
        int height = (int) (h * 0.3f);
        int width = (int) (height * 1.47465437788f);
        if (width > w) {
            width = w;
            height = (int) (width / 1.47465437788f);
        }
        assertNativeAt(width, height, (w - width) / 2.0f, h - (int) (h * 0.3f));

        idle();
        OpMain.OrderByButtonNativeAd(0.4f);
        // By button: full width, half height, top at the given fraction of the height, so 0.4 of
        // 800 is 320.
        assertNativeAt(w, h / 2, 0, (int) (h * 0.4f));
    }

    @Test
    public void iconShowsOpensItsAdAndHides() throws Exception {
        SelfAdIconManager icons = SelfAdIconManager.getInstance();
        OpMain.showIcon(0.1f, 0.8f, 0.15f, 0.1f);
        assertTrue(OpMain.hasIcon());
        assertEquals(View.VISIBLE, icons.iconContainer.getVisibility());
        assertTrue(inGroup("icon", icons.iconView.adData));
        assertTrue(icons.iconView.isIconCached());
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The first argument is the icon's x position as a fraction of the screen width.
        assertEquals((int) (screen.widthPixels * 0.1f), icons.iconView.getTranslationX(), 0.5f);

        // Without a dialog rule, a click opens a view intent, tracks icon/click and shows no
        // dialog.
        OpMain.clickIcon();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTracked("icon", "click");
        assertNull(latestDialog());

        // The ctrl=dialog rule makes the next click open an InterstitialDialog instead.
        reconfigure(config -> config.getJSONArray("ctrl").put(rule("ctrl=dialog")));
        OpMain.clickIcon();
        idle();
        assertTrue(latestDialog() instanceof InterstitialDialog && latestDialog().isShowing());
        SelfAdData clicked = null;
        // Keeps the last icon-group ad that differs from the one shown, so the tracked
        // interstitial names another package.
        for (Object ad : SelfAdManager.getInstance().getAdsForType("icon")) {
            clicked = ad != icons.adData ? (SelfAdData) ad : clicked;
        }
        icons.onIconClick(clicked);
        idle();
        assertTracked("interstitial", "show", clicked.pkgname);

        // Hiding sets the container to GONE and clears iconShown.
        OpMain.hiddenIcon();
        assertEquals(View.GONE, icons.iconContainer.getVisibility());
        assertFalse(icons.iconShown);
    }
}
