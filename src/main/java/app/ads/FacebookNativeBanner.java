/*
 * Renders one Facebook native ad into a 320 by 250 layout scaled by screen density, then places
 * that layout on screen. One shared instance exists. isLoaded starts the first load once
 * FacebookNativeAds reports ready. load inflates the layout and calls renderNativeAd, which takes
 * the next ad and fills the views through reflection on the Facebook ads classes. setBounds and
 * setSize then scale, move and rotate the outer bannerLayout, and getView hands that layout out
 * and clears loaded. load must run before setBounds or setSize, because both read bannerLayout's
 * layout params.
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

import java.lang.reflect.Method;

public class FacebookNativeBanner extends NativeAd {

    /**
     * Created eagerly, and getInstance returns this same object, so every field below is shared by
     * all callers.
     */
    private static FacebookNativeBanner instance = new FacebookNativeBanner();

    /**
     * Facebook ads classes looked up by name in renderNativeAd, so this class refers to them only
     * through reflection.
     */
    private Class adChoicesClass;
    /**
     * Built only while it is null, so renders after the first one skip creating it.
     */
    private Object adChoicesView;
    private Class nativeAdClass;
    private Object nativeAd;
    private Class nativeAdImageClass;

    /**
     * Inflated native-ad layout that holds the icon, title, description, media and call-to-action
     * views.
     */
    private ViewGroup container;

    private Context context;

    /**
     * Outer wrapper around container. getView returns this view, and setBounds and setSize
     * transform it.
     */
    private RelativeLayout bannerLayout;

    /**
     * Set to true by renderNativeAd and by isLoaded's first-load branch, and cleared by getView.
     */
    private boolean loaded = false;
    /**
     * Becomes true after isLoaded's first load, so later isLoaded calls only report the flag and
     * do not load again.
     */
    private boolean requested = false;
    /**
     * Unscaled banner size in pixels, set by load as 320 and 250 times AdSize.getDensity(); for
     * example, density 3.0 gives 960 by 750.
     */
    private int width = 0;
    private int height = 0;

    private FacebookNativeBanner() {

    }

    public static NativeAd getInstance() {
        return instance;
    }

    @Override
    public void load(Context context, VideoAd config) {
        // Below API level 11 nothing is built, and bannerLayout stays as it was.
        if (Build.VERSION.SDK_INT >= 11) {
            // A null config or an empty name only logs a message, and no views are created.
            if (config == null || TextUtils.isEmpty(config.name)) {
                Logger.log("facebook", AdSdk.TYPE_NATIVE, "id is null!");
            } else {
                this.context = context;
                width = (int) (320 * AdSize.getDensity());
                height = (int) (250 * AdSize.getDensity());

                // The layout resource is chosen from the native unit id through ResourceUtils. It
                // is inflated with no parent, so its layout params are set explicitly below.
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                container = (ViewGroup) layoutInflater.inflate(
                        ResourceUtils.getLayoutId(AdPlacementIds.getNativeUnitId()),
                        null);
                // Centres container inside bannerLayout at the unscaled size.
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
                containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.setLayoutParams(containerParams);
                // Each load makes a new bannerLayout and container and replaces the previous ones.
                bannerLayout = new RelativeLayout(context);
                bannerLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                bannerLayout.addView(container);
                renderNativeAd();
            }
        }
    }

    /**
     * Fills container from the next Facebook native ad. It does nothing while FacebookNativeAds is
     * not ready, and it sets loaded only when both an ad and container exist.
     */
    private void renderNativeAd() {
        if (FacebookNativeAds.getInstance().isReady()) {
            try {
                // A failed lookup is swallowed. The reflective calls below each run inside their
                // own try block, which catches and prints whatever fails.
                adChoicesClass = Class.forName("com.facebook.ads.AdChoicesView");
                nativeAdClass = Class.forName("com.facebook.ads.NativeAd");
                nativeAdImageClass = Class.forName("com.facebook.ads.NativeAd$Image");
            } catch (Exception e) {
            }
            // A null ad skips all rendering and leaves loaded unchanged.
            nativeAd = FacebookNativeAds.getInstance().nextAd();
            if (nativeAd != null && container != null) {
                // Create native UI using the ad metadata.
                if (adChoicesView == null) {
                    // The AdChoicesView goes in container's bottom-left corner at its natural
                    // size. It is built with the SDK-wide context, not the context passed to load.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    try {
                        adChoicesView = adChoicesClass.getConstructor(Context.class, nativeAdClass, boolean.class)
                                .newInstance(AdSdk.getInstance().getContext(), nativeAd, true);
                        container.addView((View) adChoicesView, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // View ids are resolved by name at runtime. If a lookup finds no view, the
                    // setText or image call that uses it throws, and the rest of this binding is
                    // skipped.
                    ImageView nativeAdIcon = (ImageView) container.findViewById(ResourceUtils.getViewId("nativeAdIcon"));
                    TextView nativeAdTitle = (TextView) container.findViewById(ResourceUtils.getViewId("nativeAdTitle"));
                    TextView nativeAdDesc = (TextView) container.findViewById(ResourceUtils.getViewId("nativeAdDesc"));
                    ImageView nativeAdMedia = (ImageView) container.findViewById(ResourceUtils.getViewId("nativeAdMedia"));
                    TextView nativeAdCallToAction = (TextView) container.findViewById(ResourceUtils.getViewId("nativeAdCallToAction"));

                    // The ad's text and images are read through getters on
                    // com.facebook.ads.NativeAd, called by reflection.
                    String adCallToAction = (String) nativeAdClass.getMethod("getAdCallToAction").invoke(nativeAd);
                    String adTitle = (String) nativeAdClass.getMethod("getAdTitle").invoke(nativeAd);
                    String adSubtitle = (String) nativeAdClass.getMethod("getAdSubtitle").invoke(nativeAd);
                    Object adIcon = nativeAdClass.getMethod("getAdIcon").invoke(nativeAd);
                    Object adCoverImage = nativeAdClass.getMethod("getAdCoverImage").invoke(nativeAd);
                    // Set the Text.
                    nativeAdCallToAction.setText(adCallToAction);
                    nativeAdTitle.setText(adTitle);
                    nativeAdDesc.setText(adSubtitle);

                    // Download and display the ad icon.
                    Method downloadAndDisplayImage = nativeAdClass.getMethod("downloadAndDisplayImage", nativeAdImageClass, ImageView.class);
                    downloadAndDisplayImage.invoke(null, adIcon, nativeAdIcon);
                    // Download and display the cover image.
                    downloadAndDisplayImage.invoke(null, adCoverImage, nativeAdMedia);
                    // Runs last, after the text and images are bound, so a failure in any earlier
                    // step skips it.
                    nativeAdClass.getMethod("registerViewForInteraction", View.class).invoke(nativeAd, container);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even when the binding above threw, provided an ad was obtained.
                loaded = true;
            }
        }
    }

    /**
     * Scales bannerLayout to fit a w by h box while keeping its aspect ratio. It then moves the
     * layout, and for orientations 3 and 5 also rotates it, so it lands at left, top. A value of
     * -1 for a size means the screen size on that axis; -1 for left or top means centring.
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

        // Restores the params to the unscaled size; resizing is done through view scale, not
        // through params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.width = this.width;
        layoutParams.height = this.height;
        float scale;
        // Chooses the limiting side. For example, a 960x750 banner (ratio 1.28) in a 1080x600 box
        // (ratio 1.8) is height-limited, so scale is 600 / 750 = 0.8 and the shown size is
        // 768x600.
        if (((1.0f * this.width) / (1.0f * this.height)) < (1.0f * w) / (1.0f * h)) {
            scale = (1.0f * h) / this.height;
        } else {
            scale = (1.0f * w) / this.width;
        }
        ViewHelper.setScaleX(bannerLayout, scale);
        ViewHelper.setScaleY(bannerLayout, scale);
        float realWidth = this.width * scale;
        float realHeight = this.height * scale;
        // Half of the size lost to scaling on each axis, e.g. (960 - 768) / 2 = 96. Subtracting it
        // below puts the visible top-left corner of a view scaled about its centre at the computed
        // offset.
        float scaleWidth = (this.width - realWidth) / 2.0f;
        float scaleHeight = (this.height - realHeight) / 2.0f;
        // Values 3 and 5 place the banner rotated by 90 and -90 degrees.
        if (Config.orientation == 0) {
            // With -1 the scaled banner is centred; for example, screen width 1080 and realWidth
            // 768 give offsetX 156.
            int offsetX = (left == -1) ? (int) ((AdSize.getWidthPixels() - realWidth) / 2.0f) : left;
            int offsetY = (top == -1) ? (int) ((AdSize.getHeightPixels() - realHeight) / 2.0f) : top;
            ViewHelper.setTranslationX(bannerLayout, offsetX - scaleWidth);
            ViewHelper.setTranslationY(bannerLayout, offsetY - scaleHeight);
        } else if (Config.orientation == 3) {
            // t is half the difference between the scaled width and height. That is how far a
            // box's edges move when it turns 90 degrees about its centre. The axes also trade
            // places, so offsetY drives the X translation.
            float t = (realWidth - realHeight) / 2.0f;
            int offsetX = (left == -1) ? (int) ((AdSize.getHeightPixels() - realWidth) / 2.0f) : left;
            // A given top is measured from the far end of the screen-width axis; for example, 1080
            // - 600 - 100 gives offsetY 380.
            int offsetY = (top == -1) ? (int) ((AdSize.getWidthPixels() - realHeight) / 2.0f) : (int) (AdSize.getWidthPixels() - realHeight - top);
            ViewHelper.setTranslationX(bannerLayout, offsetY - scaleWidth - t);
            ViewHelper.setTranslationY(bannerLayout, offsetX - scaleHeight + t);
            ViewHelper.setRotation(bannerLayout, 90);
        } else if (Config.orientation == 5) {
            // For -90 degrees the left value is the one mirrored, measured from the far end of the
            // screen-height axis.
            int offsetX = (left == -1) ? (int) ((AdSize.getHeightPixels() - realWidth) / 2.0f) : (int) (AdSize.getHeightPixels() - realWidth - left);
            int offsetY = (top == -1) ? (int) ((AdSize.getWidthPixels() - realHeight) / 2.0f) : top;
            float t = (realWidth - realHeight) / 2.0f;
            ViewHelper.setTranslationX(bannerLayout, offsetY - scaleWidth - t);
            ViewHelper.setTranslationY(bannerLayout, offsetX - scaleHeight + t);
            ViewHelper.setRotation(bannerLayout, -90);
        }
    }

    /**
     * Scales bannerLayout to fit w by h with no move or rotation. A w of -1 takes the screen
     * height and an h of -1 takes the screen width, and each is then capped at the matching screen
     * side. For example, on a 1080x1920 screen, w = -1 becomes 1920 and is then capped to 1080.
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

        // In portrait, the params take the scaled size so the layout's space matches what the
        // scaled view shows; in other orientations they keep the unscaled size.
        if (AdSdk.getInstance().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams homeBannerContainerParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
            homeBannerContainerParams.width = (int) (width * scale);
            homeBannerContainerParams.height = (int) (height * scale);
        }
    }

    /**
     * The first call after FacebookNativeAds becomes ready runs load with a config named facebook
     * and returns true, based on readiness alone. After that, each call returns the loaded flag.
     */
    @Override
    public boolean isLoaded() {
        boolean loaded = FacebookNativeAds.getInstance().isReady();
        if (loaded && !requested) {
            VideoAd config = new VideoAd();
            config.name = "facebook";
            load(AdSdk.getInstance().getContext(), config);
            Logger.log("applovin", AdSdk.TYPE_NATIVE, "isLoaded=" + loaded);
            requested = true;
            this.loaded = true;
        } else {
            Logger.log("facebook", AdSdk.TYPE_NATIVE, "isLoaded=" + this.loaded);
            loaded = this.loaded;
        }
        return loaded;
    }

    @Override
    public View getView() {
        // Handing out the view uses up the ad: loaded stays false until renderNativeAd sets it
        // again.
        loaded = false;
        return bannerLayout;
    }
}
