// Stand-in for the Unity Ads SDK (an ad service's client, not rebuilt here).
package com.unity3d.ads.metadata;

import android.content.Context;

import com.unity3d.ads.UnityAds;

import java.util.HashMap;

/** Values for the SDK, handed to it on commit. */
public class MetaData {
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        UnityAds.metadata.putAll(values);
    }
}
