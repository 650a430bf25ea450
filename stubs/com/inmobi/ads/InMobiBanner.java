// Stand-in for the InMobi SDK (an ad service's client, not rebuilt here): a banner view whose load
// delivers a blank ad from the main looper, as an answer from the network would come.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {
    public final long placement_id;

    /** Kept so that a test can deliver what a real SDK sends. */
    public BannerAdEventListener listener;

    public int refresh_interval;

    public boolean paused = false;

    public InMobiBanner(Context context, long placement_id) {
        super(context);
        this.placement_id = placement_id;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int seconds) {
        refresh_interval = seconds;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadSucceeded(InMobiBanner.this);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
