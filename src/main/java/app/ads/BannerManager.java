/*
 * Adds one BannerView to the current activity's content layout and removes it again, recording
 * whether it is shown. The view is found among the content children by the tag 100 set at
 * creation, so showBanner does not add it twice and hideBanner removes only it. Calls with a
 * Context that is not an Activity do nothing.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerManager {
    private static BannerManager instance = new BannerManager();
    /**
     * One banner, reused across calls and replaced when showBanner is given a different activity.
     */
    private BannerView banner;

    /**
     * Set by showBanner after adding the view and cleared by hideBanner; it is not touched when
     * showBanner finds the banner already present.
     */
    private boolean showing;

    public static BannerManager getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return showing;
    }

    public void showBanner(Context context, int gravity) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                // The banner is created once for each activity, so it holds no finished one. A
                // gravity passed in later calls for the same activity does not change it.
                if (banner == null || banner.getContext() != activity) {
                    banner = BannerManager.createBanner(activity,
                            gravity);
                }
                ViewGroup contentView = (ViewGroup) activity
                        .findViewById(android.R.id.content);
                // If a child already carries the banner's tag, the method returns without changing
                // showing.
                for (int i = 0; i < contentView.getChildCount(); ++i) {
                    View view = contentView.getChildAt(i);
                    if (banner.getTag().equals(view.getTag())) {
                        return;
                    }
                }
                // A View can have only one parent, so it is detached from any previous parent
                // before addView.
                if (banner.getParent() != null) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gravity is applied only when Config.orientation is 0. Otherwise the layout params
                // keep their default gravity.
                if (Config.orientation == 0) {
                    // Example: Gravity.BOTTOM becomes BOTTOM | CENTER_HORIZONTAL, a
                    // bottom-centered banner.
                    params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
                }
                contentView.addView(banner, params);
                showing = true;
            } catch (Exception e) {
                Logger.error("add banner error!", e);
            }
        }
    }

    public void resetBanner() {
        // Delegates to BannerLoader.reset; the banner view held here is kept.
        BannerLoader.reset();
    }

    private static BannerView createBanner(Context context, int gravity) {
        BannerView banner = new BannerView(context, gravity);
        // 100 is the marker the show and hide loops compare with equals; as a boxed Integer it
        // matches by value.
        banner.setTag(100);
        return banner;
    }

    public void hideBanner(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                if (banner != null) {
                    ViewGroup contentView = (ViewGroup) activity
                            .findViewById(android.R.id.content);
                    for (int i = 0; i < contentView.getChildCount(); ++i) {
                        View view = contentView.getChildAt(i);
                        // Removes the first matching child and stops.
                        if (banner.getTag().equals(view.getTag())) {
                            ((ViewGroup) activity
                                    .findViewById(android.R.id.content))
                                    .removeViewAt(i);
                            break;
                        }
                    }
                }
                // Cleared even when no banner exists or none was found in the layout.
                showing = false;
            } catch (Exception e) {
                Logger.error("remove banner error!", e);
            }
        }
    }

    public void clearBannerFocus() {
        if (banner != null) {
            banner.clearFocus();
        }
    }

    public void pauseBanner() {
        if (banner != null) {
            banner.pause();
        }
    }
}
