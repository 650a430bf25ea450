/*
 * Tests the InMobi Lua plugin against InMobi SDK classes whose fields the tests read directly:
 * consent, log_level and, on a banner, placement_id, paused and listener. Each test requires the
 * plugin in a new activity, calls it through lua(), and reads the InMobiEvent lines with events().
 * Every line lists its fields in sorted order, so EVENT holds the fields that sort before type.
 * The tests expect a loaded event as soon as a load call returns.
 */
package plugin.cydenia.lib_ads.inmobi;

import static com.cydenia.utils.lua_harness.events;
import static com.cydenia.utils.lua_harness.idle;
import static com.cydenia.utils.lua_harness.lua;
import static com.cydenia.utils.lua_harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * Keys sort as name, provider, status, type, and info or placement_id come first when present,
     * so the status value and type are appended to EVENT.
     */
    private static final String EVENT = "name=InMobiEvent provider=inmobi status=";

    private ActivityController<CoronaActivity> app = start("inmobi = require 'plugin.cydenia.lib_ads.inmobi'");

    /**
     * load_banner places the banner as the first child of the activity's overlay view, and that is
     * where it is read back.
     */
    private InMobiBanner banner() {
        return (InMobiBanner) app.get().getOverlayView().getChildAt(0);
    }

    @Test
    public void init_and_debug_mode_reach_the_sdk() throws Exception {
        // The third argument arrives as the consent string "gdpr", and consent availability is set
        // to true.
        assertEquals("true", lua("return inmobi.init('account', true, '1')"));
        assertEquals(true, InMobiSdk.consent.getBoolean("gdpr_consent_available"));
        assertEquals("1", InMobiSdk.consent.getString("gdpr"));

        lua("inmobi.SetDebugMode(true)");
        assertEquals(InMobiSdk.LogLevel.DEBUG, InMobiSdk.log_level);
        lua("inmobi.SetDebugMode(false)");
        assertEquals(InMobiSdk.LogLevel.NONE, InMobiSdk.log_level);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void banner_loads_at_the_edge_shows_hides_and_pauses_with_the_app() {
        assertEquals("true", lua("return inmobi.load_banner('1003', 'bottom')"));
        assertEquals(EVENT + "loaded type=banner", events());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        // Under the xhdpi qualifier the density is 2, so 640 by 100 pixels is 320 by 50 dp;
        // 'bottom' becomes bottom gravity centred across the width.
        assertEquals(640, params.width);
        assertEquals(100, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        // The placement id passed from Lua as the string '1003' reaches the banner as the number
        // 1003.
        assertEquals(1003, banner().placement_id);
        assertEquals(View.VISIBLE, banner().getVisibility());

        lua("inmobi.hide_banner()");
        assertEquals(View.GONE, banner().getVisibility());
        lua("inmobi.show_banner()");
        assertEquals(View.VISIBLE, banner().getVisibility());

        // Pausing and resuming the activity pauses and resumes the banner.
        app.pause();
        assertTrue(banner().paused);
        app.resume();
        assertEquals(false, banner().paused);
    }

    @Test
    public void banner_hidden_before_its_ad_arrives_stays_hidden_and_reports_failures() {
        // The banner is hidden before its loaded event is logged, and it must stay GONE after the
        // ad arrives.
        lua("inmobi.load_banner('1003', 'top') inmobi.hide_banner()");
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
        assertEquals(EVENT + "loaded type=banner", events());
        assertEquals(View.GONE, banner().getVisibility());

        // A load failure sent through the banner's listener queues a noads event whose info is the
        // status text; idle() runs that dispatch.
        banner().listener.onAdLoadFailed(banner(), new InMobiAdRequestStatus("no fill"));
        idle();
        // info sorts before name, so it leads the line.
        assertEquals("info=no fill " + EVENT + "noads type=banner", events());
    }

    @Test
    public void interstitial_loads_and_shows() {
        assertEquals("true", lua("return inmobi.load_interstitial('1001')"));
        assertEquals(EVENT + "loaded type=interstitial", events());
        assertEquals("true", lua("return inmobi.is_interstitial_loaded('1001')"));

        assertEquals("true", lua("return inmobi.show_interstitial('1001')"));
        // Showing logs opened and then closed, after which the interstitial no longer counts as
        // loaded.
        assertEquals(EVENT + "opened type=interstitial\n" + EVENT + "closed type=interstitial", events());
        assertEquals("false", lua("return inmobi.is_interstitial_loaded('1001')"));
    }

    @Test
    public void rewarded_video_loads_and_shows() {
        assertEquals("true", lua("return inmobi.load_video('1002')"));
        assertEquals(EVENT + "loaded type=rewardedVideo", events());
        assertEquals("true", lua("return inmobi.is_video_loaded('1002')"));

        assertEquals("true", lua("return inmobi.show_video('1002')"));
        assertEquals(EVENT + "show_video_started type=rewardedVideo\n" + EVENT + "show_video_finished type=rewardedVideo\n"
                + EVENT + "closed type=rewardedVideo", events());
        assertEquals("false", lua("return inmobi.is_video_loaded('1002')"));
    }

    @Test
    public void a_loaded_ad_is_loaded_again_at_once_and_an_unknown_one_is_not_shown() {
        lua("inmobi.load_interstitial('1001') inmobi.load_video('1002')");
        events();
        // Loading an ad that is already loaded replies at once with a loaded event that has info
        // already_loaded and the placement_id.
        lua("inmobi.load_interstitial('1001') inmobi.load_video('1002')");
        assertEquals("info=already_loaded name=InMobiEvent placement_id=1001 provider=inmobi status=loaded type=interstitial\n"
                + "info=already_loaded name=InMobiEvent placement_id=1002 provider=inmobi status=loaded type=rewardedVideo", events());

        // An unknown placement id makes both show calls and the loaded check return false and log
        // no event.
        assertEquals("false false false", lua("return tostring(inmobi.show_interstitial('999')) .. ' ' .. tostring(inmobi.show_video('999'))"
                + " .. ' ' .. tostring(inmobi.is_video_loaded('999'))"));
        assertEquals("", events());
    }

    @Test
    public void without_an_activity_nothing_is_loaded_or_shown() {
        // After destroy, the harness still runs Lua, but the plugin has no activity, so init, load
        // and show each return false.
        app.pause().stop().destroy();
        assertEquals("false false false false", lua("return tostring(inmobi.init('account')) .. ' ' .. tostring(inmobi.load_interstitial('1001'))"
                + " .. ' ' .. tostring(inmobi.load_banner('1003')) .. ' ' .. tostring(inmobi.show_banner())"));
    }
}
