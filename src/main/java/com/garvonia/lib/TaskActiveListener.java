package com.garvonia.lib;

import android.content.Context;

/**
 * Receives the coins earned by an offer task (an install or a follow).
 */
public interface TaskActiveListener {
    /**
     * The receiver is given only a Context and the coins earned.
     */
    void onReward(Context context, int coins);
}
