/*
 * Tests the Unity Ads Lua plugin against a UnityAds class whose static state the tests read:
 * initialized, listeners, metadata, game_id, test_mode and debug_mode. JUnit builds a new instance
 * per test, so the constructor resets that state before starting the activity. Load replies come
 * from the plugin itself, while show and finish events come through the listener registered with
 * UnityAds and carry api=UnityAds, so the two kinds of event start with different fields.
 */
package plugin.cydenia.lib_ads.unityads;

import static com.cydenia.utils.lua_harness.events;
import static com.cydenia.utils.lua_harness.idle;
import static com.cydenia.utils.lua_harness.lua;
import static com.cydenia.utils.lua_harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaActivity;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    private static final String EVENT = "name=UnityAdsEvent provider=unityads status=";

    /**
     * api sorts first, so listener events start with it, and state falls between provider and
     * status when present.
     */
    private static final String LISTENER_EVENT = "api=UnityAds name=UnityAdsEvent provider=unityads ";

    private ActivityController<CoronaActivity> app;

    /** The SDK is new in each test, as in a new process. */
    public LuaLoaderTest() {
        UnityAds.initialized = false;
        UnityAds.listeners.clear();
        UnityAds.metadata.clear();
        app = start("unityads = require 'plugin.cydenia.lib_ads.unityads'");
    }

    @Test
    public void init_debug_mode_and_api_mode_reach_the_sdk() {
        // With false as the fourth argument, init writes nothing to metadata.
        assertEquals("true", lua("return unityads.init('3000', true, true, false)"));
        assertTrue(UnityAds.initialized && UnityAds.test_mode);
        assertEquals("3000", UnityAds.game_id);
        assertTrue(UnityAds.metadata.isEmpty());

        // The second argument of SetDebugMode decides whether the SDK's own debug flag is changed;
        // with false it stays off.
        lua("unityads.SetDebugMode(true, false)");
        assertEquals(false, UnityAds.debug_mode);
        lua("unityads.SetDebugMode(true, true)");
        assertEquals(true, UnityAds.debug_mode);
        // set_api_mode returns no values, so select('#') counts 0.
        assertEquals("0", lua("return select('#', unityads.set_api_mode())"));
    }

    @Test
    public void init_commits_consent_on_a_request_and_adds_one_listener_only() {
        // The second init, with false as the third argument, leaves gdpr.consent true and
        // registers no second listener.
        lua("unityads.init('3000', false, true, true) unityads.init('3000', false, false, true)");
        assertEquals(true, UnityAds.metadata.get("gdpr.consent"));
        assertEquals(1, UnityAds.listeners.size());
    }

    @Test
    public void skippable_video_loads_and_shows() {
        assertEquals("true", lua("unityads.init('3000') return unityads.load_skippable_video('video')"));
        assertEquals(EVENT + "loaded type=interstitial", events());
        assertEquals("true", lua("return unityads.is_skippable_video_loaded('video')"));

        assertEquals("true", lua("return unityads.show_skippable_video('video')"));
        // The skippable video's finish event carries the SDK's COMPLETED state and status
        // finished.
        assertEquals(LISTENER_EVENT + "status=displayed type=interstitial\n"
                + LISTENER_EVENT + "state=COMPLETED status=finished type=interstitial", events());
    }

    @Test
    public void rewarded_video_loads_and_shows_and_is_aborted_when_not_completed() {
        assertEquals("true", lua("unityads.init('3000') return unityads.load_video('rewarded')"));
        assertEquals(EVENT + "loaded type=rewardedVideo", events());
        assertEquals("true", lua("return unityads.is_video_loaded('rewarded')"));

        assertEquals("true", lua("return unityads.show_video('rewarded')"));
        assertEquals(LISTENER_EVENT + "status=show_video_started type=rewardedVideo\n"
                + LISTENER_EVENT + "state=COMPLETED status=show_video_finished type=rewardedVideo", events());

        // A SKIPPED finish for a rewarded placement becomes show_video_aborted, and a finish for a
        // placement that was never loaded makes no event.
        UnityAds.listeners.get(0).onUnityAdsFinish("rewarded", UnityAds.FinishState.SKIPPED);
        UnityAds.listeners.get(0).onUnityAdsFinish("never_loaded", UnityAds.FinishState.COMPLETED);
        idle();
        assertEquals(LISTENER_EVENT + "state=SKIPPED status=show_video_aborted type=rewardedVideo", events());
    }

    @Test
    public void before_init_no_ad_is_ready_and_the_first_load_fixes_a_type() {
        // Before init, the load sends noads and returns false, and the show returns false.
        assertEquals("false false", lua("return tostring(unityads.load_video('rewarded')) .. ' ' .. tostring(unityads.show_video('rewarded'))"));
        assertEquals(EVENT + "noads type=rewardedVideo", events());

        // 'rewarded' already took the rewarded type from its first load, so showing it as a
        // skippable video still reports rewardedVideo events.
        lua("unityads.init('3000') unityads.load_skippable_video('rewarded')");
        events();
        lua("unityads.show_skippable_video('rewarded')");
        assertEquals(LISTENER_EVENT + "status=show_video_started type=rewardedVideo\n"
                + LISTENER_EVENT + "state=COMPLETED status=show_video_finished type=rewardedVideo", events());
    }

    @Test
    public void without_an_activity_nothing_is_loaded_or_shown() {
        // After destroy, init returns false and the SDK is never initialised; load and show also
        // return false.
        app.pause().stop().destroy();
        assertEquals("false false false", lua("return tostring(unityads.init('3000')) .. ' ' .. tostring(unityads.load_video('rewarded'))"
                + " .. ' ' .. tostring(unityads.show_skippable_video('video'))"));
        assertEquals(false, UnityAds.initialized);
    }
}
