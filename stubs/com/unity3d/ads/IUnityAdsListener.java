// Stand-in for the Unity Ads SDK (an ad service's client, not rebuilt here).
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placement_id);

    void onUnityAdsStart(String placement_id);

    void onUnityAdsFinish(String placement_id, UnityAds.FinishState state);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
