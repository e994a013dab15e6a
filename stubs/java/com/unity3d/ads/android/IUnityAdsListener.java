// Stand-in for the Unity Ads video network's listener; Unity Ads is not available on this machine.
package com.unity3d.ads.android;

public interface IUnityAdsListener {

    void onFetchCompleted();

    void onFetchFailed();

    void onShow();

    void onHide();

    void onVideoCompleted(String rewardItemKey, boolean skipped);
}
