package app.ads;

import android.app.Activity;

import com.garvonia.lib.SDKAgent;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

/**
 * Rewarded videos from Unity Ads, shown in the zone the game named with SDKAgent.setUntiyZoneId.
 */
class UnityAdProvider implements AdProvider, IUnityAdsListener {
    private AdProviderCallback callback;

    UnityAdProvider(Activity activity, String gameId) {
        UnityAds.init(activity, gameId, this);
        // The zone is read once here, so a later setUntiyZoneId does not reach Unity.
        UnityAds.setZone(SDKAgent.unityZoneId);
    }

    @Override
    public boolean isReady() {
        return UnityAds.canShow();
    }

    /**
     * Plays the video at once when Unity has one ready.
     */
    @Override
    public void load(AdProviderCallback callback) {
        this.callback = callback;
        // When nothing is ready the callback hears nothing here; a failed fetch reports onFailed
        // later.
        if (isReady()) {
            callback.onLoaded(this);
            show();
        }
    }

    @Override
    public void show() {
        UnityAds.show();
    }

    /**
     * Unity pauses its own player with the activity; nothing to do here.
     */
    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        // Dropping the callback mutes the Unity events that follow.
        callback = null;
    }

    @Override
    public void onFetchCompleted() {
        Logger.log(AdProviderFactory.UNITY, AdPlacements.VIDEO, "load success");
    }

    @Override
    public void onFetchFailed() {
        Logger.log(AdProviderFactory.UNITY, AdPlacements.VIDEO, "load failed");
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public void onShow() {
        if (callback != null) {
            callback.onShown();
        }
    }

    @Override
    public void onHide() {
        if (callback != null) {
            callback.onClosed();
        }
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // Only logged; a skipped video still reaches the callback as closed through onHide.
        Logger.log(AdProviderFactory.UNITY, AdPlacements.VIDEO, skipped ? "skipped" : "completed");
    }
}
