// Stand-in for the SuperAwesome SDK (an ad service's client, not rebuilt here). Its settings are
// kept as the SDK's state.
package tv.superawesome.sdk.publisher;

import android.content.Context;

public class SAInterstitialAd {
    public static final SAAds ads = new SAAds(false);

    public static boolean test_mode, parental_gate, production, back_button;

    public static void enableTestMode() {
        test_mode = true;
    }

    public static void disableTestMode() {
        test_mode = false;
    }

    public static void enableParentalGate() {
        parental_gate = true;
    }

    public static void disableParentalGate() {
        parental_gate = false;
    }

    public static void setConfigurationProduction() {
        production = true;
    }

    public static void enableBackButton() {
        back_button = true;
    }

    public static void setListener(SAInterface listener) {
        ads.listener = listener;
    }

    public static void load(int placement_id, Context context) {
        ads.load(placement_id);
    }

    public static boolean hasAdAvailable(int placement_id) {
        return ads.available.contains(placement_id);
    }

    /**
     * The context is ignored and no ad screen opens, unlike the SuperAwesome SDK, which plays the
     * ad in an activity of its own.
     */
    public static void play(int placement_id, Context context) {
        ads.play(placement_id);
    }
}
