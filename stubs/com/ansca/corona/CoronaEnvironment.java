// Stand-in for the Corona engine's CoronaEnvironment (the engine can't be had here).
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;

/**
 * What the engine shares with the application: the runtime listeners, the running CoronaActivity
 * (null when none runs) and the application context.
 */
public class CoronaEnvironment {
    static final ArrayList<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();

    static CoronaActivity activity;

    static Context application_context;

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }

    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return application_context;
    }
}
