/*
 * Shows the exit confirmation dialog, optionally carrying an ad. The two-argument constructor
 * always gives the plain no-ad layout. With the four-argument one, onCreate chooses a native ad
 * view when the placement type equals AdPlacements.nativeType and a NativeAd is present, a
 * self-promoted image when the placement name is "self", and the no-ad layout otherwise. After the
 * content is set, bindViews looks up optional views by resource name, sizes them and attaches
 * click listeners that call back into dismissDialog, openMore, onYesClicked and onAdClicked. Any
 * exception during creation is only logged, leaving whatever content was already set.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonia.lib.ExitListener;
import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.model.SelfImageInfo;
import com.garvonia.lib.utils.AdSize;

public class ExitDialog extends Dialog {

    private Context context;
    /**
     * Public so callers can replace it; onYesClicked calls exit on it after dismissing and skips
     * it when null.
     */
    public ExitListener exitListener;

    private VideoAd adPlacement;
    private NativeAd nativeAd;

    private RelativeLayout nativeLayout;

    private ImageView adImage;
    private ImageView triangleImage;

    private View bottomLayout;

    private TextView exitText;

    private View noButton;
    private View moreButton;
    private View yesButton;

    /**
     * Set only by showNativeAd and showSelfAd, so it stays null on the default-layout paths; the
     * literal-first equals checks in bindViews then all come out false.
     */
    private String layoutName;

    private boolean useDefaultLayout;

    /**
     * Both are set only by showSelfAd; adData is null when no self ad was picked, and imageInfo is
     * null when the ad had no exit image.
     */
    private SelfAdData adData;
    private SelfImageInfo imageInfo;


    public ExitDialog(Context context, VideoAd adPlacement, NativeAd nativeAd, ExitListener listener) {
        super(context, ResourceUtils.getStyleId("garvonia_dialog"));
        this.context = context;
        this.adPlacement = adPlacement;
        this.nativeAd = nativeAd;
        this.exitListener = listener;
    }

    public ExitDialog(Context context, ExitListener listener) {
        super(context, ResourceUtils.getStyleId("garvonia_dialog"));
        this.context = context;
        this.useDefaultLayout = true;
        this.exitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (useDefaultLayout) {
                setContentView(ResourceUtils.getLayoutId(AdPlacementIds.getExitNoAdId()));
            } else if (AdPlacements.nativeType.equals(adPlacement.type) && null != nativeAd) {
                showNativeAd();
            } else if ("self".equals(adPlacement.name)) {
                showSelfAd();
            } else {
                setContentView(ResourceUtils.getLayoutId(AdPlacementIds.getExitNoAdId()));
            }
            // Runs after every branch, since each has called setContentView; views absent from the
            // chosen layout come back null and are skipped.
            bindViews();
        } catch (Exception e) {
            Logger.log("exitDialog onCreate e", e);
        }
    }

    private void bindViews() {
        adImage = (ImageView) findViewById(ResourceUtils.getViewId("adImageView"));
        triangleImage = (ImageView) findViewById(ResourceUtils.getViewId("triangleImageView"));
        exitText = (TextView) findViewById(ResourceUtils.getViewId("exitContentTextView"));

        noButton = findViewById(ResourceUtils.getViewId("noBtn"));
        moreButton = findViewById(ResourceUtils.getViewId("moreBtn"));
        yesButton = findViewById(ResourceUtils.getViewId("yesBtn"));
        bottomLayout = findViewById(ResourceUtils.getViewId("bottomLayout"));

        if (triangleImage != null) {
            triangleImage.setImageResource(ResourceUtils.getDrawableId(AdPlacementIds.getTriangleId()));
        }

        if (adImage != null) {
            // Records the chosen image file in adData.res before the show event below is tracked,
            // so the event carries that image.
            if (adImage != null && imageInfo != null) {
                adData.res = imageInfo.fileName;
            }

            String imgUrl = Config.buildResUrl(AdPlacements.imageHost, AdPlacements.getConfig().testMode(), imageInfo.fileName);
            AdPlacements.getImageLoader().display(imgUrl, adImage);
            adImage.setOnClickListener(new ExitImageClickListener(this));
            // A show event is tracked every time bindViews finds an ad image view, under the exit
            // label and the interstitial placement.
            AdEventTracker.getInstance().track("exit", AdPlacements.interstitialPlacement, "show", adData);
        }

        if (exitText != null) {
            exitText.setText(ResourceUtils.getString("garvonia_exit_tip_text"));
        }

        // Tablets get larger buttons, except on the layout whose name ends in l_s_1; each button
        // then becomes 136 by 52 dp, converted to pixels by DeviceChecker.dpToPx.
        boolean isLargeButton = DeviceChecker.isTablet(getContext()) && !"garvonia_exit_l_s_1".equals(layoutName);

        if (noButton != null) {
            if (isLargeButton) {
                noButton.getLayoutParams().width = DeviceChecker.dpToPx(getContext(), 136.0f);
                noButton.getLayoutParams().height = DeviceChecker.dpToPx(getContext(), 52.0f);
            }
            noButton.setOnClickListener(new ExitCancelClickListener(this));
        }
        if (moreButton != null) {
            if (isLargeButton) {
                moreButton.getLayoutParams().width = DeviceChecker.dpToPx(getContext(), 136.0f);
                moreButton.getLayoutParams().height = DeviceChecker.dpToPx(getContext(), 52.0f);
            }
            // The button is first forced visible and then hidden again when MoreAdLauncher has
            // nothing to offer, so a hidden button gets no listener.
            moreButton.setVisibility(View.VISIBLE); // make sure visibility is right
            if (MoreAdLauncher.getInstance().hasMore()) {
                moreButton.setOnClickListener(new ExitMoreClickListener(this));
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
        if (yesButton != null) {
            if (isLargeButton) {
                yesButton.getLayoutParams().width = DeviceChecker.dpToPx(getContext(), 136.0f);
                yesButton.getLayoutParams().height = DeviceChecker.dpToPx(getContext(), 52.0f);
            }
            yesButton.setOnClickListener(new ExitYesClickListener(this));
        }


        // Each branch fits an image of fixed aspect (1024x500, 480x854 or 500x500) inside a box
        // that is a share of the screen. It scales by height when the box is relatively wider than
        // the image, and by width otherwise. For a 1920x1080 screen the box here is 1536x756; its
        // ratio 2.03 is below 2.048, so scale = 1536/1024 = 1.5 and the view becomes 1536x750.
        if ("garvonia_exit_l_l_1".equals(layoutName)) {
            ViewGroup.LayoutParams params = adImage.getLayoutParams();
            int maxWidth = (int) (DeviceChecker.screenWidth(getContext()) * 0.8f);
            int maxHeitht = (int) (DeviceChecker.screenHeight(getContext()) * 0.7f);
            float screenRatio = (maxWidth * 1.0f / (maxHeitht * 1.0f));
            float imgRatio = (1024.00f) / (500.00f);
            float scale = screenRatio > imgRatio ? (maxHeitht * 1.0f / 500.0f) :
                    (maxWidth * 1.0f / 1024.0f);
            params.width = (int) (1024.00f * scale);
            params.height = (int) (500.00f * scale);

        } else if ("garvonia_exit_l_p_1".equals(layoutName)) {
            ViewGroup.LayoutParams params = adImage.getLayoutParams();
            int maxWidth = (int) (DeviceChecker.screenWidth(getContext()) * 0.9f);
            int maxHeitht = (int) (DeviceChecker.screenHeight(getContext()) * 0.7f);
            float screenRatio = (maxWidth * 1.0f / (maxHeitht * 1.0f));
            float imgRatio = (480.0f) / (854.0f);
            float scale = screenRatio > imgRatio ? (maxHeitht * 1.0f / 854.0f) :
                    (maxWidth * 1.0f / 480.0f);
            params.width = (int) (480.00f * scale);
            params.height = (int) (854.00f * scale);
        } else if ("garvonia_exit_p_p_1".equals(layoutName)) {
            ViewGroup.LayoutParams params = adImage.getLayoutParams();
            int maxWidth = (int) (DeviceChecker.screenWidth(getContext()) * 0.9f);
            int maxHeitht = (int) (DeviceChecker.screenHeight(getContext()) * 0.7f);
            float screenRatio = (maxWidth * 1.0f / (maxHeitht * 1.0f));
            float imgRatio = (480.0f) / (854.0f);
            float scale = screenRatio > imgRatio ? (maxHeitht * 1.0f / 854.0f) :
                    (maxWidth * 1.0f / 480.0f);
            params.width = (int) (480.00f * scale);
            params.height = (int) (854.00f * scale);

        } else if ("garvonia_exit_p_l_1".equals(layoutName)) {
            ViewGroup.LayoutParams params = adImage.getLayoutParams();
            int maxWidth = (int) (DeviceChecker.screenWidth(getContext()) * 0.8f);
            int maxHeitht = (int) (DeviceChecker.screenHeight(getContext()) * 0.7f);
            float screenRatio = (maxWidth * 1.0f / (maxHeitht * 1.0f));
            float imgRatio = (1024.00f) / (500.00f);
            float scale = screenRatio > imgRatio ? (maxHeitht * 1.0f / 500.0f) :
                    (maxWidth * 1.0f / 1024.0f);
            params.width = (int) (1024.00f * scale);
            params.height = (int) (500.00f * scale);

        } else if ("garvonia_exit_p_s_1".equals(layoutName)) {
            ViewGroup.LayoutParams params = adImage.getLayoutParams();
            int maxWidth = (int) (DeviceChecker.screenWidth(getContext()) * 0.7f);
            int maxHeitht = (int) (DeviceChecker.screenHeight(getContext()) * 0.7f);
            float screenRatio = (maxWidth * 1.0f / (maxHeitht * 1.0f));
            float imgRatio = (500.00f) / (500.00f);
            float scale = screenRatio > imgRatio ? (maxHeitht * 1.0f / 500.0f) :
                    (maxWidth * 1.0f / 500.0f);
            params.width = (int) (500.00f * scale);
            params.height = (int) (500.00f * scale);
        }
    }


    /**
     * 显示原生广告
     */
    private void showNativeAd() {
        // The portrait name is the default, so an orientation that is neither landscape nor
        // portrait still gets a layout.
        layoutName = "garvonia_exit_native_p";
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            layoutName = "garvonia_exit_native_l";
        } else if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            layoutName = "garvonia_exit_native_p";
        }
        setContentView(ResourceUtils.getLayoutId(layoutName));
        nativeLayout = (RelativeLayout) findViewById(ResourceUtils.getViewId("nativeLayout"));
        // A View can have only one parent, and addView throws if it already has one, so the native
        // view is first detached from any earlier container.
        View view = nativeAd.getView();
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
        nativeLayout.addView(view);

        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // Sized as fractions of AdSize's pixel dimensions: with 1920x1080 in landscape this
            // requests 1728x648, and portrait uses 50% of the height instead of 60%.
            nativeAd.setSize((int) (AdSize.getWidthPixels() * 0.9),
                    (int) (AdSize.getHeightPixels() * 0.6));
        } else if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            nativeAd.setSize((int) (AdSize.getWidthPixels() * 0.9),
                    (int) (AdSize.getHeightPixels() * 0.5));
        }
    }


    /**
     * Picks a self-promoted ad for the interstitial placement under the exit label and maps its
     * image orientation to a layout. It starts from the no-ad layout, which is kept when no ad or
     * image is picked or when the code has no match for the device orientation. In landscape only
     * l and s images have layouts, so a p image falls back to the no-ad layout; portrait handles
     * l, p and s.
     */
    public void showSelfAd() {
        adData = SelfAdManager.getInstance().pickAd(AdPlacements.interstitialPlacement, "exit");
        layoutName = AdPlacementIds.getExitNoAdId();
        if (null != adData) {
            imageInfo = adData.getRandomImageByExit();
            if (null != imageInfo) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // The string code is first turned into an index, and the index then chooses
                    // the layout getter; -1 matches no case and leaves layoutName unchanged.
                    int i = -1;
                    switch (imageInfo.orientation) {
                        case "l":
                            i = 0;
                            break;
                        case "s":
                            i = 1;
                            break;
                        default:
                            break;
                    }
                    switch (i) {
                        case 0:// l 横向
                            layoutName = AdPlacementIds.getExitLandscapeLandscapeId();
                            break;
                        case 1:// s 方形
                            layoutName = AdPlacementIds.getExitLandscapeSquareId();
                            break;
                        default:
                            break;
                    }
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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
                            layoutName = AdPlacementIds.getExitPortraitLandscapeId();
                            break;
                        case 1:// p 竖向
                            layoutName = AdPlacementIds.getExitPortraitPortraitId();
                            break;
                        case 2:// s 方形
                            layoutName = AdPlacementIds.getExitPortraitSquareId();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        setContentView(ResourceUtils.getLayoutId(layoutName));
    }


    final void dismissDialog() {
        dismiss();
    }

    final void openMore() {
        MoreAdLauncher.getInstance().openMore(context);
    }

    /**
     * Dismisses before invoking the exit callback, so the dialog is already closing when the
     * listener runs.
     */
    final void onYesClicked() {
        dismiss();
        if (null != exitListener) {
            exitListener.exit();
        }
    }

    /**
     * Hands the click to AdClickHandler with the placement's type, then tracks a click event under
     * the same exit label and placement used for the show event.
     */
    final void onAdClicked() {
        AdClickHandler.handleClick(context, adData, adPlacement.type);
        AdEventTracker.getInstance().track("exit", AdPlacements.interstitialPlacement, "click", adData);
    }
}
