// Stand-in for the InMobi SDK (an ad service's client, not rebuilt here): an interstitial or
// rewarded ad whose load delivers a blank ad from the main looper, and whose show plays it at once.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

public class InMobiInterstitial {
    public final long placement_id;

    /** Kept so that a test can deliver what a real SDK sends. */
    public final InterstitialAdEventListener listener;

    private boolean ready = false;

    public InMobiInterstitial(Context context, long placement_id, InterstitialAdEventListener listener) {
        this.placement_id = placement_id;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdReceived(InMobiInterstitial.this);
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        listener.onAdDisplayed(this);
        listener.onRewardsUnlocked(this, new HashMap<Object, Object>());
        listener.onAdDismissed(this);
    }
}
