/*
 * Runnable that pays one self ad's coins, scaled by Config.coinMultiplier, to the SDK's active
 * listener. A null ad, or no listener at run time, pays nothing.
 */
package app.ads;

import android.content.Context;

import com.garvonia.lib.SDKAgent;
import com.garvonia.lib.model.SelfAdData;

final class SelfAdRewardTask implements Runnable {
    final SelfAdData data;
    final Context context;

    SelfAdRewardTask(SelfAdData data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public void run() {
        if (SDKAgent.activeListener != null && data != null) {
            SDKAgent.activeListener.onReward(context, data.coins * Config.coinMultiplier);
        }
    }
}
