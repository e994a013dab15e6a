/*
 * Click handler for a SelfAdView icon: it copies icon into res, reports the click to
 * SelfAdIconManager, and then calls the view's IconClickListener if one is set.
 */
package app.ads;

import android.view.View;

class SelfAdClickListener implements View.OnClickListener {

    final SelfAdView view;

    SelfAdClickListener(SelfAdView view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.adData.res = view.adData.icon;
        SelfAdIconManager.getInstance().onIconClick(view.adData);
        if (view.iconClickListener != null) {
            view.iconClickListener.iconClick();
        }
    }
}
