// Stand-in for the InMobi SDK (an ad service's client, not rebuilt here). It keeps what it is given
// and serves blank ads.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    public enum LogLevel {
        NONE, DEBUG
    }

    public static LogLevel log_level = LogLevel.NONE;

    public static JSONObject consent;

    public static void setLogLevel(LogLevel level) {
        log_level = level;
    }

    /** Keeps the consent; reports an error for an empty account id. */
    public static void init(Context context, String account_id, JSONObject consent_object, SdkInitializationListener listener) {
        consent = consent_object;
        listener.onInitializationComplete(account_id.isEmpty() ? new Error("empty account id") : null);
    }

    public static String getVersion() {
        return "stand-in";
    }
}
