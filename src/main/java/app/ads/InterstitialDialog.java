/*
 * Shows a full-screen self-promoted ad built from one SelfAdData. Each constructor picks a random
 * image, fixes a close delay and records the open time. loadContent must then be called before
 * show, since it chooses the layout, sets the content, binds the optional views, attaches click
 * listeners and reports onAdShown. The layout depends on whether the source is "home", on the
 * device orientation and on the image's orientation code. Clicks on the image go through
 * onAdClicked, while the close button and the back key go through tryClose, which dismisses only
 * once the close delay has passed.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.model.SelfImageInfo;

import java.util.Random;

public class InterstitialDialog extends Dialog {


    private Context context;

    private SelfAdData adData;
    private SelfImageInfo imageInfo;

    private View adLayout;

    private ImageView adImage;
    private ImageView closeButton;
    private ImageView triangleImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adDesc;

    private View moreButton;
    private View yesButton;
    private View noButton;

    /**
     * Filled by loadCloseDelay from the placement's action rule; the close check itself uses
     * delayMillis.
     */
    private int closeDelay;
    /**
     * Milliseconds after openTime before tryClose may dismiss: backPressedCtrl seconds when
     * positive (3 gives 3000), otherwise a random value from 0 to 1999.
     */
    private int delayMillis;
    long openTime;

    /**
     * Set true only by the two-argument constructor; dialogs from the four-argument one keep the
     * default false and track no click events.
     */
    private boolean reportClick;
    AdLoaderListener listener;

    /**
     * Only the exact value "home" selects the interstitial layout family in loadContent; any other
     * value, or none, selects the default family.
     */
    private String source; // 展示来源


    public InterstitialDialog(Context context, SelfAdData adData) {
        super(context, ResourceUtils.getStyleId("garvonia_dialog"));
        this.context = context;
        this.adData = adData;
        // adData must not be null, because it is dereferenced at once; a null image here makes
        // loadContent return false.
        imageInfo = this.adData.getRandomImage();
        this.reportClick = true;

        if (AdConfig.getInstance().backPressedCtrl > 0) {
            this.delayMillis = AdConfig.getInstance().backPressedCtrl * 1000;
        } else {
            this.delayMillis = new Random().nextInt(2000);
        }
        this.openTime = System.currentTimeMillis();
        getWindow().setWindowAnimations(ResourceUtils.getStyleId("garvonia_dialog_anim"));
    }

    public InterstitialDialog(Context context, SelfAdData adData, AdLoaderListener listener, String source) {
        super(context, ResourceUtils.getStyleId("garvonia_dialog"));
        this.context = context;
        this.adData = adData;
        imageInfo = this.adData.getRandomImage();
        this.listener = listener;
        this.source = source;
        if (AdConfig.getInstance().backPressedCtrl > 0) {
            this.delayMillis = AdConfig.getInstance().backPressedCtrl * 1000;
        } else {
            this.delayMillis = new Random().nextInt(2000);
        }
        this.openTime = System.currentTimeMillis();
        getWindow().setWindowAnimations(ResourceUtils.getStyleId("garvonia_dialog_anim"));
    }


    /**
     * Returns false without setting content when there is no image or the chosen layout name is
     * empty, so callers must check the result before showing.
     */
    public boolean loadContent() {
        if (null == imageInfo) {
            return false;
        }

        loadCloseDelay(); // decide close delay

        // Fallback layout, kept when the device orientation is neither landscape nor portrait or
        // when the image orientation code is not l, p or s.
        String layoutName = AdPlacementIds.getLandscapeSquareDefault();

        if (!TextUtils.isEmpty(source) && "home".equals(source)) {
            // 区分不同展示场景
            if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                // Two steps: the orientation code becomes an index, and the index picks the layout
                // getter; -1 falls through and keeps the fallback.
                int i = -1;
                switch (imageInfo.orientation) {
                    case "l":
                        i = 0;
                        break;
                    case "p":
                        i = 1;
                        break;
                    case "s":
                        i = 2;
                        break;
                    default:
                        break;
                }
                switch (i) {
                    case 0:// l 横向
                        layoutName = AdPlacementIds.getLandscapeLandscapeInterstitial();
                        break;
                    case 1:// p 竖向
                        layoutName = AdPlacementIds.getLandscapePortraitInterstitial();
                        break;
                    case 2:// s 方形
                        layoutName = AdPlacementIds.getLandscapeSquareInterstitial();
                        break;
                    default:
                        break;
                }
            } else if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                int i = -1;
                switch (imageInfo.orientation) {
                    case "l":
                        i = 0;
                        break;
                    case "p":
                        i = 1;
                        break;
                    case "s":
                        i = 2;
                        break;
                    default:
                        break;
                }
                switch (i) {
                    case 0:// l 横向
                        layoutName = AdPlacementIds.getPortraitLandscapeInterstitial();
                        break;
                    case 1:// p 竖向
                        layoutName = AdPlacementIds.getPortraitPortraitInterstitial();
                        break;
                    case 2:// s 方形
                        layoutName = AdPlacementIds.getPortraitSquareInterstitial();
                        break;
                    default:
                        break;
                }
            }
        } else {
            // 区分横竖屏，区分横向竖向方形广告
            if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                int i = -1;
                switch (imageInfo.orientation) {
                    case "l":
                        i = 0;
                        break;
                    case "p":
                        i = 1;
                        break;
                    case "s":
                        i = 2;
                        break;
                    default:
                        break;
                }
                switch (i) {
                    case 0:// l 横向
                        layoutName = AdPlacementIds.getLandscapeLandscapeDefault();
                        break;
                    case 1:// p 竖向
                        layoutName = AdPlacementIds.getLandscapePortraitDefault();
                        break;
                    case 2:// s 方形
                        layoutName = AdPlacementIds.getLandscapeSquareDefault();
                        break;
                    default:
                        break;
                }
            } else if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait in the default family maps codes straight to getters, and a p image
                // uses the random portrait layout getter.
                switch (imageInfo.orientation) {
                    case "l":
                        layoutName = AdPlacementIds.getPortraitLandscapeDefault();
                        break;
                    case "p":
                        layoutName = AdPlacementIds.getPortraitPortraitRandom();
                        break;
                    case "s":
                        layoutName = AdPlacementIds.getPortraitSquareDefault();
                        break;
                    default:
                        break;
                }

            }
        }

        // An empty name stops here, before setContentView, so no views are bound and onAdShown is
        // not fired.
        if (TextUtils.isEmpty(layoutName)) {
            return false;
        } else {
            setContentView(ResourceUtils.getLayoutId(layoutName));
        }


        adLayout = findViewById(ResourceUtils.getViewId("adLayout"));
        adImage = (ImageView) findViewById(ResourceUtils.getViewId("adImageView"));
        closeButton = (ImageView) findViewById(ResourceUtils.getViewId("closeBtn"));
        triangleImage = (ImageView) findViewById(ResourceUtils.getViewId("triangleImageView"));
        adIcon = (ImageView) findViewById(ResourceUtils.getViewId("adIconImageView"));
        adTitle = (TextView) findViewById(ResourceUtils.getViewId("adTitleTextView"));
        adDesc = (TextView) findViewById(ResourceUtils.getViewId("adDescTextView"));

        moreButton = findViewById(ResourceUtils.getViewId("moreBtn"));
        yesButton = findViewById(ResourceUtils.getViewId("yesBtn"));
        noButton = findViewById(ResourceUtils.getViewId("noBtn"));

        if (triangleImage != null) {
            triangleImage.setImageResource(ResourceUtils.getDrawableId(AdPlacementIds.getTriangleId()));
        }
        // adData.res is set to the icon first and then overwritten with the image file name when
        // an image view also exists, so with both views it ends as the image.
        if (adIcon != null) {
            if (null != adData) {
                adData.res = adData.icon;
            }
            AdPlacements.getImageLoader().display(adData.iconurl, adIcon);
        }

        if (adImage != null) {
            if (null != adData && null != imageInfo) {
                adData.res = imageInfo.fileName;
            }
            String imgUrl = Config.buildResUrl(AdPlacements.imageHost, AdPlacements.getConfig().testMode(), imageInfo.fileName);
            AdPlacements.getImageLoader().display(imgUrl, adImage);
            adImage.setOnClickListener(new InterstitialImageClickListener(this));


            // Fits a fixed-aspect image inside a share of the screen, by height when the box is
            // relatively wider than the image and by width otherwise. Here a 480x854 image goes in
            // an 80% by 90% box: on 1080x1920 the box is 864x1728, and the ratio 0.5 is below
            // 0.56, so scale = 864/480 = 1.8 and the view is 864x1537.
            if ("garvonia_interstitial_p_p_2".equals(layoutName)) {
                ViewGroup.LayoutParams params = adImage.getLayoutParams();
                int maxWidth = (int) (DeviceChecker.screenWidth(getContext()) * 0.8f);
                int maxHeitht = (int) (DeviceChecker.screenHeight(getContext()) * 0.9f);
                float screenRatio = (maxWidth * 1.0f / (maxHeitht * 1.0f));
                float imgRatio = (480.0f) / (854.0f);
                float scale = screenRatio > imgRatio ? (maxHeitht * 1.0f / 854.0f) :
                        (maxWidth * 1.0f / 480.0f);
                params.width = (int) (480.00f * scale);
                params.height = (int) (854.00f * scale);
            } else if ("garvonia_interstitial_l_l_1".equals(layoutName)) {
                ViewGroup.LayoutParams params = adImage.getLayoutParams();
                int maxWidth = (int) (DeviceChecker.screenWidth(getContext()) * 0.9f);
                int maxHeitht = (int) (DeviceChecker.screenHeight(getContext()) * 0.9f);
                float screenRatio = (maxWidth * 1.0f / (maxHeitht * 1.0f));
                float imgRatio = (1024.00f) / (500.00f);
                float scale = screenRatio > imgRatio ? (maxHeitht * 1.0f / 500.0f) :
                        (maxWidth * 1.0f / 1024.0f);
                params.width = (int) (1024.00f * scale);
                params.height = (int) (500.00f * scale);
            } else if ("garvonia_interstitial_l_p_1".equals(layoutName)) {
                ViewGroup.LayoutParams params = adImage.getLayoutParams();
                int maxWidth = (int) (DeviceChecker.screenWidth(getContext()) * 0.4f);
                int maxHeitht = (int) (DeviceChecker.screenHeight(getContext()) * 0.9f);
                float screenRatio = (maxWidth * 1.0f / (maxHeitht * 1.0f));
                float imgRatio = (480.0f) / (854.0f);
                float scale = screenRatio > imgRatio ? (maxHeitht * 1.0f / 854.0f) :
                        (maxWidth * 1.0f / 480.0f);
                params.width = (int) (480.00f * scale);
                params.height = (int) (854.00f * scale);
            }

        }

        if (adTitle != null) {
            adTitle.setText(adData.title);
        }
        if (adDesc != null) {
            adDesc.setText(adData.ldesc);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new InterstitialCloseClickListener(this));
        }
        if (moreButton != null) {
            // Hidden again, with no listener, when MoreAdLauncher reports nothing more to open.
            moreButton.setVisibility(View.VISIBLE); // make sure visibility is right
            if (MoreAdLauncher.getInstance().hasMore()) {
                moreButton.setOnClickListener(new InterstitialMoreClickListener(this));
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
        if (yesButton != null) {
            yesButton.setOnClickListener(new InterstitialYesClickListener(this));
        }
        if (noButton != null) {
            noButton.setOnClickListener(new InterstitialNoClickListener(this));
        }

        // Fired as soon as the content is bound, before the dialog is shown.
        if (null != listener) {
            listener.onAdShown();
        }

        if (adLayout != null) {
            adLayout.setOnClickListener(new InterstitialLayoutClickListener(this));
        }
        return true;
    }

    /**
     * Strictly greater: with a 3000 ms delay, a close 1500 ms after opening is refused, and one
     * after 3001 ms is allowed.
     */
    private boolean isCloseAllowed() {
        return (System.currentTimeMillis() - openTime) > delayMillis;
    }

    // dialog callbacks
    final void onAdClicked() {
        // Opens the ad through AdClickHandler with the interstitial placement and notifies the
        // listener. It then tracks a click event with no label, but only when reportClick is set.
        AdClickHandler.handleClick(getContext(), adData, AdPlacements.interstitialPlacement);
        if (null != listener) {
            listener.onAdClicked();
        }
        if (this.reportClick) {
            AdEventTracker.getInstance().track(null, AdPlacements.interstitialPlacement, "click", adData);
        }
    }

    /**
     * Stores the rule's pick for "self" in closeDelay; with no rule for the placement, the
     * previous value, zero by default, stays.
     */
    public void loadCloseDelay() {
        AdRuleConfig config = AdConfig.getInstance().getActionRule(AdPlacements.interstitialPlacement);
        if (null != config) {
            this.closeDelay = config.pickAction("self");
        }
    }

    /**
     * A refused close is only logged, leaving the dialog up; an allowed close notifies onAdClosed
     * before dismissing.
     */
    private void tryClose() {
        if (isCloseAllowed()) {
            if (null != listener) {
                listener.onAdClosed();
            }
            dismiss();
        } else {
            Logger.log("self", AdPlacements.interstitialPlacement, "delay no close");
        }
    }

    final void openMore() {
        MoreAdLauncher.getInstance().openMore(context);
    }

    final void onCloseClicked() {
        tryClose();
    }

    /**
     * Never calls super, so the back key cannot dismiss the dialog directly; a backPressedCtrl of
     * -1 ignores it entirely, and any other value routes it through the delay check.
     */
    @Override
    public void onBackPressed() {
        if (AdConfig.getInstance().backPressedCtrl != -1) {
            tryClose();
        }
    }

}
