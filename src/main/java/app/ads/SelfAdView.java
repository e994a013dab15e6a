/*
 * Shows the icon of a SelfAdData as a single image that fills this RelativeLayout. setupIcon sizes
 * and positions the view and attaches the click handler. bindData attaches the data and starts
 * loading its icon URL through AdSdk's image loader. setAdData also tells the NativeAdListener
 * whether that icon is already cached.
 */
package app.ads;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvonia.lib.IconClickListener;
import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.utils.AdSize;
import com.garvonia.lib.view.ViewHelper;

public class SelfAdView extends RelativeLayout {

    private Context context;

    private ImageView iconView;

    /**
     * These two fields are package-visible so SelfAdClickListener can read them on click.
     */
    SelfAdData adData;
    IconClickListener iconClickListener;
    private NativeAdListener listener;

    public SelfAdView(Context context) {
        super(context);
        this.context = context;

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The single child image stretches to fill this view, so the view's size set in setupIcon
        // is the icon's size.
        iconView = new ImageView(context);
        iconView.setLayoutParams(layoutParams);
        this.addView(iconView);
    }

    public void setupIcon(int w, int h, int x, int y, IconClickListener clickListener) {
        iconClickListener = clickListener;

        // Reads the params the view already has, so it must already hold RelativeLayout params
        // before this call, for example from being added to a RelativeLayout parent.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;

        float offsetX = x;
        float offsetY = y;

        // -1 centres the view on that axis; for example, screen width 1080 and w 200 give offsetX
        // 440.
        if (x == -1) {
            offsetX = (AdSize.getWidthPixels() - layoutParams.width) / 2.0f;
        }
        if (y == -1) {
            offsetY = (AdSize.getHeightPixels() - layoutParams.height) / 2.0f;
        }

        this.setLayoutParams(layoutParams);
        ViewHelper.setTranslationX(this, offsetX);
        ViewHelper.setTranslationY(this, offsetY);
        // A new click handler is attached on each call, replacing the previous one.
        iconView.setOnClickListener(new SelfAdClickListener(this));
    }

    /**
     * A null data still replaces adData, but no image load is started.
     */
    public void bindData(SelfAdData data) {
        adData = data;
        if (iconView != null && data != null) {
            if (data != null) {
                data.res = data.icon;
            }
            AdSdk.getImageLoader().displayImage(data.iconurl, iconView);
        }
    }

    void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the ad and tells the listener whether its icon is ready to show.
     */
    public void setAdData(SelfAdData data) {
        bindData(data);
        if (listener != null) {
            // The cache is checked right after bindData requested the image, so an icon that is
            // not yet cached is reported through onLoadFailed.
            if (isIconCached()) {
                listener.onLoaded();
            } else {
                listener.onLoadFailed();
            }
        }
    }

    /**
     * Returns false when no data is bound; otherwise it asks the image loader about the icon URL.
     */
    public boolean isIconCached() {
        if (adData == null) {
            return false;
        }
        return AdSdk.getImageLoader().isCached(adData.iconurl);
    }
}
