package com.garvonia.lib;

/**
 * Told after the player taps the floating icon ad.
 */
public interface IconClickListener {
    /**
     * Takes no arguments; neither the tap nor the ad is passed.
     */
    void iconClick();
}
