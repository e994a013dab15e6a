/*
 * A banner that refreshes itself: the constructor inflates the banner layout at the size AdSize
 * gives and calls run. run has BannerLoader pick a weighted self ad from the "banner" group, binds
 * it here, and schedules the next run after the configured gap. pause drops the pending run, so
 * BannerLoader.reset can reload at once without starting a second timer. Each bind of a non-null
 * ad and each click on it is tracked as an event.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.utils.AdSize;

/**
 * The banner: a self ad's icon and title in the banner size AdSize gives, loaded again after each
 * banner gap until paused. Tapping it opens the ad.
 */
class BannerView extends FrameLayout implements Runnable, View.OnClickListener {
    SelfAdData adData;
    private View content;
    private ImageView iconView;
    private TextView titleView;

    BannerView(Context context, int gravity) {
        super(context);
        int[] size = AdSize.getBannerSize();
        content = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(AdPlacementIds.getBannerId()), this, false);
        // size[1] and size[2] are used as the width and height, and the content sits at the given
        // gravity inside this frame.
        addView(content, new FrameLayout.LayoutParams(size[1], size[2], gravity));
        iconView = (ImageView) content.findViewById(ResourceUtils.getViewId("bannerIconView"));
        titleView = (TextView) content.findViewById(ResourceUtils.getViewId("bannerTitleTextView"));
        content.setOnClickListener(this);
        run();
    }

    /**
     * Shows the ad, or nothing while there is none.
     */
    void bind(SelfAdData ad) {
        adData = ad;
        content.setVisibility(ad == null ? View.GONE : View.VISIBLE);
        if (ad != null) {
            titleView.setText(ad.title);
            AdSdk.getImageLoader().displayImage(ad.iconurl, iconView);
            ad.res = ad.icon;
            AdEventTracker.getInstance().trackEvent(null, BannerLoader.BANNER, "show", ad);
        }
    }

    @Override
    public void run() {
        BannerLoader.load(this);
        // With a gap of 30 seconds, the next run comes 30000 ms later; this repost keeps the
        // banner refreshing until pause removes it.
        postDelayed(this, AdConfig.getInstance().getAdGap(BannerLoader.BANNER) * 1000L);
    }

    void pause() {
        removeCallbacks(this);
    }

    @Override
    public void onClick(View v) {
        if (adData != null) {
            AdClickHandler.handleClick(getContext(), adData, BannerLoader.BANNER);
            AdEventTracker.getInstance().trackEvent(null, BannerLoader.BANNER, "click", adData);
        }
    }
}
