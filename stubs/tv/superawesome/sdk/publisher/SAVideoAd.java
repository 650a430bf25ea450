// Stand-in for the SuperAwesome SDK (an ad service's client, not rebuilt here). Its settings are
// kept as the SDK's state.
package tv.superawesome.sdk.publisher;

import android.content.Context;

/**
 * Settings are kept as static flags, and load and play ignore the Context, unlike the real SDK,
 * which uses it to fetch and show the ad.
 */
public class SAVideoAd {
    public static final SAAds ads = new SAAds(true);

    public static boolean test_mode, parental_gate, production, back_button;

    public static boolean close_button, close_button_warning, close_at_end, small_click_button;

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

    public static void disableBackButton() {
        back_button = false;
    }

    public static void enableCloseButton() {
        close_button = true;
    }

    public static void enableCloseButtonWithWarning() {
        close_button = true;
        close_button_warning = true;
    }

    public static void setCloseButtonWarning(boolean warning) {
        close_button_warning = warning;
    }

    public static void disableCloseAtEnd() {
        close_at_end = false;
    }

    public static void disableSmallClickButton() {
        small_click_button = false;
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

    public static void play(int placement_id, Context context) {
        ads.play(placement_id);
    }
}
