// Stand-in for the InMobi SDK (an ad service's client, not rebuilt here).
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** error is null when the SDK is ready. */
    void onInitializationComplete(Error error);
}
