// Stand-in for the InMobi SDK (an ad service's client, not rebuilt here).
package com.inmobi.ads;

/** Why an ad request failed. */
public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
