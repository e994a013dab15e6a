package com.garvonia.lib;

import com.garvonia.lib.model.AdBase;

/**
 * Events of an interstitial or video ad that the game asked for.
 */
public interface AdListener {
    void adLoadSucceeded(AdBase ad);

    void noAdFound();

    void adShown(AdBase ad);

    void adClosed(AdBase ad);

    /**
     * Unlike the other events, a click carries no ad.
     */
    void adClicked();
}
