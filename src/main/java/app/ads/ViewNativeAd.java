package app.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvonia.lib.utils.AdSize;
import com.garvonia.lib.view.ViewHelper;

/**
 * A native ad that hands out one view and places it in the native container: the size comes from
 * width and height (-1 fills that screen axis) and the offset from left and top (-1 centres the
 * view on that axis).
 */
abstract class ViewNativeAd extends NativeAd {

    /**
     * The view last handed out by getView(); subclasses set it there.
     */
    View shownView;

    @Override
    public void setSize(int width, int height) {
        // Placed at the top-left corner; -1 still fills that axis.
        setBounds(width, height, 0, 0);
    }

    @Override
    public void setBounds(int width, int height, int left, int top) {
        // Nothing to place before getView has handed out a view.
        if (shownView == null) {
            return;
        }
        int w = (width == -1) ? AdSize.getWidthPixels() : width;
        int h = (height == -1) ? AdSize.getHeightPixels() : height;
        ViewGroup.LayoutParams params = shownView.getLayoutParams();
        if (params == null) {
            // A view not yet in a layout has no params, so RelativeLayout params are made for it.
            params = new RelativeLayout.LayoutParams(w, h);
        }
        params.width = w;
        params.height = h;
        shownView.setLayoutParams(params);
        // E.g. screen width 1080, w 600 and left -1 give an offset of 240.
        ViewHelper.setTranslationX(shownView, (left == -1) ? (AdSize.getWidthPixels() - w) / 2.0f : left);
        ViewHelper.setTranslationY(shownView, (top == -1) ? (AdSize.getHeightPixels() - h) / 2.0f : top);
    }
}
