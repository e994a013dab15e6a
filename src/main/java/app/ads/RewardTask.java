/*
 * Runnable that pays a fixed coin amount, scaled by Config.coinMultiplier, to the SDK's active
 * listener when run; if no listener is set at that moment, it pays nothing.
 */
package app.ads;

import android.content.Context;

import com.garvonia.lib.SDKAgent;

final class RewardTask implements Runnable {
    final Context context;
    final int amount;

    RewardTask(Context context, int amount) {
        this.context = context;
        this.amount = amount;
    }

    @Override
    public void run() {
        if (SDKAgent.activeListener != null) {
            SDKAgent.activeListener.onReward(context, amount * Config.coinMultiplier);
        }
    }
}
