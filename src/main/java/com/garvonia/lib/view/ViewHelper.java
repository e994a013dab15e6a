package com.garvonia.lib.view;

import android.view.View;

/**
 * Static view transforms used by the ad views; each sets the property through View's own setter.
 */
public class ViewHelper {

    /**
     * Translation shifts the view from its layout position in pixels without a new layout pass.
     */
    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    public static void setScaleX(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    public static void setRotation(View view, float rotation) {
        view.setRotation(rotation);
    }
}
