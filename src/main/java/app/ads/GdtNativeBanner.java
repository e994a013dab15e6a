/*
 * Renders one gdt native ad into a 320 by 250 layout scaled by separate width and height
 * densities, then places it on screen. One shared instance exists. isLoaded starts the first load
 * once GdtNativeAds is ready. load inflates the layout and calls renderNativeAd, which fills the
 * text through reflection on com.qq.e.ads.nativ.NativeADDataRef and the images through AdSdk's
 * image loader. setBounds and setSize scale and place the outer bannerLayout and need load to have
 * run first. Both setBounds and getView clear loaded.
 */
package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonia.lib.utils.AdSize;
import com.garvonia.lib.view.ViewHelper;

public class GdtNativeBanner extends NativeAd {

    /**
     * Created eagerly, and getInstance returns this one object, so all the state below is shared.
     */
    private static GdtNativeBanner instance = new GdtNativeBanner();

    /**
     * Looked up by name on each render, and then used for every reflective getter call.
     */
    private Class nativeAdClass;
    private Object nativeAd;

    private ViewGroup container;

    private Context context;

    private RelativeLayout bannerLayout;

    /**
     * Set only when every binding step in renderNativeAd succeeds, and cleared by setBounds and
     * getView.
     */
    private boolean loaded = false;
    /**
     * Becomes true after isLoaded's first load, so later isLoaded calls never reload.
     */
    private boolean requested = false;
    /**
     * Unscaled size set by load: 320 times AdSize.getWidthDensity() by 250 times
     * AdSize.getHeightDensitiy(); for example, 640 by 500 when both are 2.0.
     */
    private int width = 0;
    private int height = 0;

    private GdtNativeBanner() {

    }

    public static NativeAd getInstance() {
        return instance;
    }

    @Override
    public void load(Context context, VideoAd config) {
        // Below API level 11 nothing is built.
        if (Build.VERSION.SDK_INT >= 11) {
            // A null config or an empty name only logs a message.
            if (config == null || TextUtils.isEmpty(config.name)) {
                Logger.log("gdt", AdSdk.TYPE_NATIVE, "id is null!");
            } else {
                this.context = context;
                width = (int) (320 * AdSize.getWidthDensity());
                height = (int) (250 * AdSize.getHeightDensitiy());

                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout resource comes from the native unit id and is inflated with no
                // parent, so its params are set explicitly.
                container = (ViewGroup) layoutInflater.inflate(
                        ResourceUtils.getLayoutId(AdPlacementIds.getNativeUnitId()),
                        null);
                // No centring rule is added, so container sits at bannerLayout's top-left corner
                // at the unscaled size.
                container.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                // Each load replaces the previous bannerLayout and container.
                bannerLayout = new RelativeLayout(context);
                bannerLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                bannerLayout.addView(container);
                renderNativeAd();
            }
        }
    }

    /**
     * Does nothing unless GdtNativeAds is ready. A null next ad also leaves the views and loaded
     * untouched.
     */
    private void renderNativeAd() {
        if (GdtNativeAds.getInstance().isReady()) {
            try {
                // If the lookup fails and nativeAdClass is still null, the getMethod calls below
                // throw and are caught, so this render does not set loaded.
                nativeAdClass = Class.forName("com.qq.e.ads.nativ.NativeADDataRef");
            } catch (Exception e) {
                Logger.log("GDTNative updateAdView error", e);
            }
            nativeAd = GdtNativeAds.getInstance().nextAd();
            // container needs no null check here, because load, the only caller, assigns it just
            // before this runs.
            if (nativeAd != null) {
                try {
                    ImageView nativeAdIcon = (ImageView) container.findViewById(ResourceUtils.getViewId("nativeAdIcon"));
                    TextView nativeAdTitle = (TextView) container.findViewById(ResourceUtils.getViewId("nativeAdTitle"));
                    TextView nativeAdDesc = (TextView) container.findViewById(ResourceUtils.getViewId("nativeAdDesc"));
                    ImageView nativeAdMedia = (ImageView) container.findViewById(ResourceUtils.getViewId("nativeAdMedia"));
                    TextView nativeAdCallToAction = (TextView) container.findViewById(ResourceUtils.getViewId("nativeAdCallToAction"));

                    String adCallToAction = (String) nativeAdClass.getMethod("getAdCallToAction").invoke(nativeAd);
                    String adTitle = (String) nativeAdClass.getMethod("getTitle").invoke(nativeAd);
                    String adSubtitle = (String) nativeAdClass.getMethod("getDesc").invoke(nativeAd);
                    // The icon and cover image are URL values converted to strings for the image
                    // loader. A null value throws at toString, which is caught.
                    Object adIcon = nativeAdClass.getMethod("getIconUrl").invoke(nativeAd);
                    Object adCoverImage = nativeAdClass.getMethod("getImgUrl").invoke(nativeAd);
                    // Set the Text.
                    nativeAdCallToAction.setText(adCallToAction);
                    nativeAdTitle.setText(adTitle);
                    nativeAdDesc.setText(adSubtitle);

                    AdSdk.getImageLoader().displayImage(adIcon.toString(), nativeAdIcon);
                    AdSdk.getImageLoader().displayImage(adCoverImage.toString(), nativeAdMedia);
                    // Reports the exposure with container only after everything is bound. loaded
                    // becomes true only if this call also succeeds.
                    nativeAdClass.getMethod("onExposured", View.class).invoke(nativeAd, container);
                    loaded = true;
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
    }

    /**
     * Scales bannerLayout to fit a w by h box while keeping its aspect ratio, then moves it, and
     * for orientations 3 and 5 rotates it, so it lands at left, top. A value of -1 selects the
     * screen size or centring.
     */
    @Override
    public void setBounds(int width, int height, int left, int top) {
        int w;
        int h;
        // Config.orientation is a code: 0 keeps the screen axes, any other value swaps width and
        // height.
        if (Config.orientation == 0) {
            w = (width == -1) ? AdSize.getWidthPixels() : width;
            h = (height == -1) ? AdSize.getHeightPixels() : height;
        } else {
            w = (width == -1) ? AdSize.getHeightPixels() : width;
            h = (height == -1) ? AdSize.getWidthPixels() : height;
        }

        // Restores the params to the unscaled size; the visible size comes from view scale.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.width = this.width;
        layoutParams.height = this.height;
        float scale;
        // Chooses the limiting side. For example, a 640x500 banner (ratio 1.28) in an 800x800 box
        // (ratio 1.0) is width-limited, so scale is 800 / 640 = 1.25 and the shown size is
        // 800x625.
        if (((1.0f * this.width) / (1.0f * this.height)) < (1.0f * w) / (1.0f * h)) {
            scale = (1.0f * h) / this.height;
        } else {
            scale = (1.0f * w) / this.width;
        }
        ViewHelper.setScaleX(bannerLayout, scale);
        ViewHelper.setScaleY(bannerLayout, scale);
        float realWidth = this.width * scale;
        float realHeight = this.height * scale;
        // Half of the size gained or lost, e.g. (640 - 800) / 2 = -80. Subtracting it keeps the
        // visible top-left corner of a view scaled about its centre at the offset.
        float scaleWidth = (this.width - realWidth) / 2.0f;
        float scaleHeight = (this.height - realHeight) / 2.0f;
        // Values 3 and 5 place the banner rotated by 90 and -90 degrees.
        if (Config.orientation == 0) {
            int offsetX = (left == -1) ? (int) ((AdSize.getWidthPixels() - realWidth) / 2.0f) : left;
            // With -1 the banner is centred vertically; for example, (1920 - 625) / 2 gives
            // offsetY 647.
            int offsetY = (top == -1) ? (int) ((AdSize.getHeightPixels() - realHeight) / 2.0f) : top;
            ViewHelper.setTranslationX(bannerLayout, offsetX - scaleWidth);
            ViewHelper.setTranslationY(bannerLayout, offsetY - scaleHeight);
        } else if (Config.orientation == 3) {
            // Half the gap between the scaled width and height, which is how far the edges move in
            // a 90-degree turn about the centre; for example, 800 and 625 give t = 87.5.
            float t = (realWidth - realHeight) / 2.0f;
            int offsetX = (left == -1) ? (int) ((AdSize.getHeightPixels() - realWidth) / 2.0f) : left;
            int offsetY = (top == -1) ? (int) ((AdSize.getWidthPixels() - realHeight) / 2.0f) : (int) (AdSize.getWidthPixels() - realHeight - top);
            ViewHelper.setTranslationX(bannerLayout, offsetY - scaleWidth - t);
            ViewHelper.setTranslationY(bannerLayout, offsetX - scaleHeight + t);
            ViewHelper.setRotation(bannerLayout, 90);
        } else if (Config.orientation == 5) {
            // A given left is mirrored from the far end of the height axis; for example, 1920 -
            // 800 - 100 gives 1020.
            int offsetX = (left == -1) ? (int) ((AdSize.getHeightPixels() - realWidth) / 2.0f) : (int) (AdSize.getHeightPixels() - realWidth - left);
            int offsetY = (top == -1) ? (int) ((AdSize.getWidthPixels() - realHeight) / 2.0f) : top;
            float t = (realWidth - realHeight) / 2.0f;
            ViewHelper.setTranslationX(bannerLayout, offsetY - scaleWidth - t);
            ViewHelper.setTranslationY(bannerLayout, offsetX - scaleHeight + t);
            ViewHelper.setRotation(bannerLayout, -90);
        }
        // Positioning clears loaded, so isLoaded reports false afterwards until another render
        // succeeds.
        loaded = false;
    }

    /**
     * Scales bannerLayout to fit w by h and removes any move or rotation. A w of -1 takes the
     * screen height and an h of -1 takes the screen width, and each is then capped at the matching
     * screen side.
     */
    @Override
    public void setSize(int w, int h) {
        if (w == -1) {
            w = AdSize.getHeightPixels();
        }
        if (h == -1) {
            h = AdSize.getWidthPixels();
        }
        if (h > AdSize.getHeightPixels()) {
            h = AdSize.getHeightPixels();
        }
        if (w > AdSize.getWidthPixels()) {
            w = AdSize.getWidthPixels();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        float scale;
        if (((1.0f * width) / (1.0f * height)) < (1.0f * w) / (1.0f * h)) {
            scale = (1.0f * h) / height;
        } else {
            scale = (1.0f * w) / width;
        }
        ViewHelper.setScaleX(bannerLayout, scale);
        ViewHelper.setScaleY(bannerLayout, scale);

        // Clears any translation and rotation left by setBounds.
        ViewHelper.setTranslationX(bannerLayout, 0f);
        ViewHelper.setTranslationY(bannerLayout, 0f);
        ViewHelper.setRotation(bannerLayout, 0f);

        // Only in portrait do the params take the scaled size. For example, scale 1.25 makes them
        // 800 by 625.
        if (AdSdk.getInstance().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams homeBannerContainerParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
            homeBannerContainerParams.width = (int) (width * scale);
            homeBannerContainerParams.height = (int) (height * scale);
        }
    }

    /**
     * The first call after GdtNativeAds is ready runs load with a config named gdt. Unlike the
     * Facebook banner, the return value is the loaded flag in every case, so it reflects whether
     * that render succeeded.
     */
    @Override
    public boolean isLoaded() {
        boolean ready = GdtNativeAds.getInstance().isReady();
        if (ready && !requested) {
            VideoAd config = new VideoAd();
            config.name = "gdt";
            load(AdSdk.getInstance().getContext(), config);
            Logger.log("gdt", AdSdk.TYPE_NATIVE, "isLoaded=" + ready);
            requested = true;
        } else {
            Logger.log("gdt", AdSdk.TYPE_NATIVE, "isLoaded=" + this.loaded);
        }
        return this.loaded;
    }

    @Override
    public View getView() {
        // Handing out the view uses up the ad and clears loaded.
        loaded = false;
        return bannerLayout;
    }
}
