// Stand-in for the Unity Ads SDK (an ad service's client, not rebuilt here). Once initialized, a
// blank ad is ready for any placement, and a show plays it at once. Its state and listeners are kept
// as the SDK's own, so that a test can deliver what a real SDK sends.
package com.unity3d.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class UnityAds {
    public enum UnityAdsError {
        SHOW_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public static final ArrayList<IUnityAdsListener> listeners = new ArrayList<IUnityAdsListener>();

    /** The values committed by MetaData. */
    public static final HashMap<String, Object> metadata = new HashMap<String, Object>();

    public static boolean initialized, test_mode, debug_mode;

    public static String game_id;

    public static void initialize(Activity activity, String id, boolean test) {
        game_id = id;
        test_mode = test;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static boolean isReady(String placement_id) {
        return initialized && !placement_id.isEmpty();
    }

    public static void show(Activity activity, String placement_id) {
        for (IUnityAdsListener listener : new ArrayList<IUnityAdsListener>(listeners)) {
            if (!isReady(placement_id)) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready: " + placement_id);
                continue;
            }
            listener.onUnityAdsStart(placement_id);
            listener.onUnityAdsFinish(placement_id, FinishState.COMPLETED);
        }
    }

    public static void setDebugMode(boolean mode) {
        debug_mode = mode;
    }

    public static boolean getDebugMode() {
        return debug_mode;
    }

    public static String getVersion() {
        return "stand-in";
    }
}
