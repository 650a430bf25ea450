/*
 * Tests the SuperAwesome Lua plugin against the SAInterstitialAd and SAVideoAd classes, whose
 * static flags and ad stores the tests read. Those statics outlive a test while each test starts a
 * new activity, so @Before empties the available ads. Loads fail until init has run, and once the
 * webview check is on they also fail until the system webview package is installed. Each load,
 * show and close reaches Lua as a SuperawesomeEvent whose sorted fields start with EVENT.
 */
package plugin.cydenia.lib_ads.superawesome;

import static com.cydenia.utils.lua_harness.events;
import static com.cydenia.utils.lua_harness.idle;
import static com.cydenia.utils.lua_harness.lua;
import static com.cydenia.utils.lua_harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.ansca.corona.CoronaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterstitialAd;
import tv.superawesome.sdk.publisher.SAVideoAd;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * name sorts before placement_id, so each test appends the id and then the remaining sorted
     * fields to EVENT.
     */
    private static final String EVENT = "name=SuperawesomeEvent placement_id=";

    private ActivityController<CoronaActivity> app = start("superawesome = require 'plugin.cydenia.lib_ads.superawesome'");

    @Before
    public void no_ads_from_earlier_tests() {
        SAInterstitialAd.ads.available.clear();
        SAVideoAd.ads.available.clear();
    }

    @Test
    public void init_and_settings_reach_the_sdk() {
        // Before init, a load returns false.
        assertEquals("false", lua("return superawesome.load_interstitial('1')"));
        assertEquals("true", lua("return superawesome.init()"));
        // init turns on production mode for both ad classes and the back button for interstitials.
        assertTrue(SAInterstitialAd.production && SAInterstitialAd.back_button && SAVideoAd.production);

        lua("superawesome.SetDebugMode(true) superawesome.set_test_mode(true) superawesome.set_parental_gate_mode(true)");
        assertTrue(SAInterstitialAd.test_mode && SAVideoAd.test_mode && SAInterstitialAd.parental_gate && SAVideoAd.parental_gate);
        lua("superawesome.set_test_mode(false) superawesome.set_parental_gate_mode(false)");
        assertEquals(false, SAInterstitialAd.test_mode || SAVideoAd.test_mode || SAInterstitialAd.parental_gate || SAVideoAd.parental_gate);
    }

    @Test
    public void webview_check_stops_loads_until_the_webview_is_installed() {
        // With the check on and no webview package installed under Robolectric, check_webview
        // returns false and sends a lib_ads_event with status missing.
        lua("superawesome.init() superawesome.set_webview_check(true)");
        assertEquals("false", lua("return superawesome.check_webview()"));
        assertEquals("action=check_webview name=lib_ads_event provider=superawesome status=missing", events());
        // Each of the three loaders refuses and sends noads with info webview_failure. sub_type
        // and type tell the three kinds apart: a static interstitial, a video interstitial for the
        // skippable video, and a rewardedVideo.
        assertEquals("false false false", lua("return tostring(superawesome.load_interstitial('1')) .. ' ' .. tostring(superawesome.load_skippable_video('2'))"
                + " .. ' ' .. tostring(superawesome.load_video('3'))"));
        String failure = "info=webview_failure name=SuperawesomeEvent provider=superawesome status=noads";
        assertEquals(failure + " sub_type=static type=interstitial\n" + failure + " sub_type=video type=interstitial\n"
                + failure + " sub_type=video type=rewardedVideo", events());

        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        // Installing the webview package through the shadow package manager lets the next check
        // return true, and the next load goes through.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webview);
        assertEquals("true true", lua("return tostring(superawesome.check_webview()) .. ' ' .. tostring(superawesome.load_interstitial('1'))"));
        assertEquals("action=check_webview name=lib_ads_event provider=superawesome status=exists\n"
                + EVENT + "1 provider=superawesome status=loaded sub_type=static type=interstitial", events());
    }

    @Test
    public void interstitial_loads_and_shows() {
        assertEquals("true", lua("superawesome.init() return superawesome.load_interstitial('1')"));
        assertEquals(EVENT + "1 provider=superawesome status=loaded sub_type=static type=interstitial", events());
        assertEquals("true", lua("return superawesome.is_interstitial_loaded('1')"));

        assertEquals("true", lua("return superawesome.show_interstitial('1')"));
        assertEquals(EVENT + "1 provider=superawesome status=displayed sub_type=static type=interstitial\n"
                + EVENT + "1 provider=superawesome status=closed sub_type=static type=interstitial", events());
        // A shown interstitial is no longer loaded, so a second show returns false.
        assertEquals("false false", lua("return tostring(superawesome.is_interstitial_loaded('1')) .. ' ' .. tostring(superawesome.show_interstitial('1'))"));
    }

    @Test
    public void skippable_video_loads_and_shows() {
        assertEquals("true", lua("superawesome.init() return superawesome.load_skippable_video('2')"));
        assertEquals(EVENT + "2 provider=superawesome status=loaded sub_type=video type=interstitial", events());
        assertEquals("true", lua("return superawesome.is_skippable_video_loaded('2')"));

        assertEquals("true", lua("return superawesome.show_skippable_video('2')"));
        assertEquals(EVENT + "2 provider=superawesome status=displayed sub_type=video type=interstitial\n"
                + EVENT + "2 provider=superawesome status=adEnded sub_type=video type=interstitial\n"
                + EVENT + "2 provider=superawesome status=closed sub_type=video type=interstitial", events());
        // The skippable video is shown with the back and close buttons and without the close
        // warning; the rewarded video below turns the warning on.
        assertTrue(SAVideoAd.back_button && SAVideoAd.close_button && !SAVideoAd.close_button_warning);
    }

    @Test
    public void rewarded_video_loads_shows_and_gives_the_back_button_back() {
        assertEquals("true", lua("superawesome.init() return superawesome.load_video('3')"));
        assertEquals(EVENT + "3 provider=superawesome status=loaded sub_type=video type=rewardedVideo", events());
        assertEquals("true", lua("return superawesome.is_video_loaded('3')"));

        assertEquals("true", lua("return superawesome.show_video('3')"));
        assertEquals(EVENT + "3 provider=superawesome status=show_video_started sub_type=video type=rewardedVideo\n"
                + EVENT + "3 provider=superawesome status=show_video_finished sub_type=video type=rewardedVideo\n"
                + EVENT + "3 provider=superawesome status=closed sub_type=video type=rewardedVideo", events());
        assertTrue(SAVideoAd.back_button && SAVideoAd.close_button_warning);
    }

    @Test
    public void the_first_load_fixes_a_type_and_unknown_ids_are_dropped() {
        lua("superawesome.init() superawesome.load_video('3')");
        events();
        // Placement 3 is already loaded as a rewarded video. The already_loaded reply names the
        // type of this call, but the id keeps the type of its first load, as the rewardedVideo
        // error below shows.
        assertEquals("true", lua("return superawesome.load_skippable_video('3')"));
        assertEquals("info=already_loaded name=SuperawesomeEvent provider=superawesome status=loaded sub_type=video type=interstitial", events());

        // The SDK reports through one shared listener keyed by numeric id; id 4 was never loaded,
        // so its adEmpty produces no event.
        SAVideoAd.ads.listener.onEvent(3, SAEvent.adFailedToShow);
        SAVideoAd.ads.listener.onEvent(4, SAEvent.adEmpty);
        idle();
        assertEquals(EVENT + "3 provider=superawesome status=show_video_error sub_type=video type=rewardedVideo", events());
    }
}
