/*
 * Bridges Lua scripts to the SuperAwesome ad SDK for static interstitials, rewarded videos and
 * skippable videos. invoke registers fifteen Lua functions, and init must run first: all three
 * load functions refuse to work until it sets initialized, and it installs one listener on
 * SAInterstitialAd and one on SAVideoAd. A load call starts an SDK request and returns at once.
 * The outcome arrives later at a listener, which turns each SAEvent into a string map sent as a
 * "SuperawesomeEvent" runtime event. Rewarded and skippable videos share SAVideoAd, so placements
 * records the Lua-facing type of each placement id, and each show call resets the shared video
 * settings before playing.
 */
package plugin.cydenia.lib_ads.superawesome;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

import tv.superawesome.sdk.publisher.AwesomeAds;
import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;
import tv.superawesome.sdk.publisher.SAInterstitialAd;
import tv.superawesome.sdk.publisher.SAVersion;
import tv.superawesome.sdk.publisher.SAVideoAd;

/**
 * One instance serves as the library loader and as the runtime lifecycle listener. Every Lua
 * function is an inner class, so they all share the flags and the placements map below.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    /**
     * Prefix for every print_debug line, so the plugin's console output can be told apart from
     * other output.
     */
    private static final String TAG = "plugin.superawesome 1.0.7";
    private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.superawesome 1.0.7";

    /**
     * Gates print_debug. It starts false, so nothing is printed, lifecycle messages included,
     * until Lua calls SetDebugMode(true).
     */
    private boolean debug_mode = false;
    /**
     * Set only by a successful init. The three load functions check it, but the show and is_loaded
     * functions do not.
     */
    private boolean initialized = false;
    /**
     * When true, each load first confirms that the WebView package is installed. If it is not, the
     * load sends a "noads" event with info "webview_failure" instead of calling the SDK.
     */
    private boolean webview_check_enabled = false;

    /**
     * Maps a video placement id to the type string that videoAdListener puts in its events:
     * "rewardedVideo" from load_video, or "interstitial" from load_skippable_video. The first load
     * of an id fixes its entry. For example, load_video("123") followed by
     * load_skippable_video("123") leaves 123 tagged "rewardedVideo".
     */
    private HashMap<Integer, String> placements = new HashMap<>();

    /**
     * Lua registry reference. REFNIL marks that no reference is held, and onExiting puts it back
     * to REFNIL after releasing it.
     */
    private int fListener = CoronaLua.REFNIL;

    /**
     * Registering in the constructor makes the runtime call the on* lifecycle methods below on
     * this same instance.
     */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new init(),
                new show_interstitial(),
                new load_interstitial(),
                new is_interstitial_loaded(),
                new load_skippable_video(),
                new show_skippable_video(),
                new is_skippable_video_loaded(),
                new load_video(),
                new show_video(),
                new is_video_loaded(),
                new SetDebugMode(),
                new set_test_mode(),
                new set_parental_gate_mode(),
                new check_webview(),
                new set_webview_check()
        };
        // The loader receives the module name as its first argument, and register builds the
        // module table under that name.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // register leaves the module table on the Lua stack, so returning 1 hands that table back
        // to the caller of require.
        return 1;
    }

    //CORONA LISTENER
    @Override
    public void onLoaded(CoronaRuntime runtime) {
        // Each lifecycle callback only logs, and only while debug_mode is true.
        print_debug("onLoaded");
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        print_debug("onSuspended");
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        print_debug("onExiting");
        // Reset after release so a repeated exit does not delete the same reference twice.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = CoronaLua.REFNIL;
    }

    /**
     * Returns true only when the package manager can resolve the WebView package named below. Any
     * lookup failure, including an unknown package, is caught and yields false, as does a missing
     * activity.
     */
    private boolean check_webview_package() {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        boolean webview_exists = false;
        if (activity != null) {
            // The application context's package manager is used, so the check does not depend on
            // the activity's own state.
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            try {
                String webview = "com.google.android.webview";
                // Flags 0 asks only for basic package info. versionName is read only for the debug
                // log.
                PackageInfo info = pm.getPackageInfo(webview, 0);
                webview_exists = true;
                print_debug("found package "  + webview + " version: " + info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            print_debug("no activity");
        }

        // Logged whether or not the lookup succeeded, so the debug output always shows the final
        // answer.
        print_debug("package " + "com.google.android.webview" + " exists: " + webview_exists);

        return webview_exists;
    }

    /**
     * Writes to standard output, which on Android ends up in the device log.
     */
    private void print_debug(String msg) {
        if (debug_mode) {
            System.out.println(TAG + ": " + msg);
        }
    }

    //set test mode
    private class set_test_mode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "set_test_mode";
        }

        @Override
        public int invoke(LuaState L) {
            // checkBoolean(1) raises a Lua error when the argument is missing or not a boolean, so
            // the SDK state is left unchanged in that case.
            boolean mode = L.checkBoolean(1);
            print_debug("set test mode: " + mode);
            // Both ad classes are switched together, so test mode always applies to interstitials
            // and videos alike.
            if (mode) {
                SAInterstitialAd.enableTestMode();
                SAVideoAd.enableTestMode();
            } else {
                SAInterstitialAd.disableTestMode();
                SAVideoAd.disableTestMode();
            }

            return 0;
        }
    }

    private class set_parental_gate_mode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "set_parental_gate_mode";
        }

        @Override
        public int invoke(LuaState L) {
            boolean mode = L.checkBoolean(1);
            print_debug("set parental gate mode: " + mode);
            // As with test mode, the parental gate setting is applied to both SAInterstitialAd and
            // SAVideoAd at once.
            if (mode) {
                SAInterstitialAd.enableParentalGate();
                SAVideoAd.enableParentalGate();
            } else {
                SAInterstitialAd.disableParentalGate();
                SAVideoAd.disableParentalGate();
            }

            return 0;
        }
    }

    private class check_webview implements NamedJavaFunction {
        @Override
        public String getName() {
            return "check_webview";
        }

        @Override
        public int invoke(LuaState L) {
            // The same lookup that the loads use when webview_check_enabled is true, exposed to
            // Lua on demand.
            boolean webview_exists = check_webview_package();
            Map<String, String> event = new HashMap<>();
            event.put("provider", "superawesome");
            event.put("action", "check_webview");
            event.put("status", webview_exists ? "exists" : "missing");
            // This result goes out under "lib_ads_event" rather than "SuperawesomeEvent", with the
            // status "exists" or "missing". It is sent before the boolean is also returned to the
            // caller.
            BL_Events.sendRuntimeEvent("lib_ads_event", event);

            L.pushBoolean(webview_exists);
            return 1;
        }
    }

    private class set_webview_check implements NamedJavaFunction {
        @Override
        public String getName() {
            return "set_webview_check";
        }

        @Override
        public int invoke(LuaState L) {
            // The default of false means that calling set_webview_check() with no argument turns
            // the check off.
            webview_check_enabled = L.checkBoolean(1, false);

            return 0;
        }
    }
    //DEBUG MODE
    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {
            // Unlike set_webview_check, there is no default here, so a missing argument raises a
            // Lua error and debug_mode keeps its old value.
            debug_mode = L.checkBoolean(1);

            return 0;
        }
    }

    private class init implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // Returns true if setup finished and false if any step threw. initialized becomes true
            // only on the success path.
            print_debug("init");
            try {
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                // Without an activity, AwesomeAds.init is skipped, but the listeners and settings
                // below are still installed and initialized still becomes true.
                if (activity == null) {
                    print_debug("No activity");
                } else {
                    AwesomeAds.init(activity.getApplication(), false);
                }

                //interstitial
                SAInterstitialAd.setListener(new interstitialAdListener());
                SAInterstitialAd.setConfigurationProduction();
                // Interstitials keep the back button enabled. Videos get their back-button setting
                // from each show call instead.
                SAInterstitialAd.enableBackButton();

                //video
                SAVideoAd.setListener(new videoAdListener());
                SAVideoAd.setConfigurationProduction();

                // Runs only when none of the calls above threw, so this log line also confirms
                // that setup completed.
                print_debug("SuperAwesome initialized, version: " + SAVersion.getSDKVersion(null));

                initialized = true;

                L.pushBoolean(true);
            } catch (Exception ex) {
                L.pushBoolean(false);
                ex.printStackTrace();
            }

            return 1;
        }
    }

    //INTERSTITIAL
    private class interstitialAdListener implements SAInterface {
        @Override
        public void onEvent(int placementId, SAEvent event) {
            Map<String, String> buffEvent = new HashMap<>();

            buffEvent.put("provider", "superawesome");
            buffEvent.put("type", "interstitial");
            buffEvent.put("sub_type", "static");
            buffEvent.put("placement_id", String.valueOf(placementId));

            // adEmpty and adFailedToLoad both map to "noads", so Lua cannot tell an empty fill
            // from a failed request. An event not listed here is still sent, but with no status
            // key.
            switch (event) {
                case adLoaded:
                    print_debug("interstitial adLoaded");
                    buffEvent.put("status", "loaded");
                    break;
                case adEmpty:
                    print_debug("interstitial adEmpty");
                    buffEvent.put("status", "noads");
                    break;
                case adFailedToLoad:
                    print_debug("interstitial adFailedToLoad");
                    buffEvent.put("status", "noads");
                    break;
                case adShown:
                    print_debug("interstitial adShown");
                    buffEvent.put("status", "displayed");
                    break;
                case adFailedToShow:
                    print_debug("interstitial adFailedToShow");
                    buffEvent.put("status", "adFailedToShow");
                    break;
                case adClicked:
                    print_debug("interstitial adClicked");
                    buffEvent.put("status", "clicked");
                    break;
                case adEnded:
                    print_debug("interstitial adEnded");
                    buffEvent.put("status", "adEnded");
                    break;
                case adClosed:
                    print_debug("interstitial adClosed");
                    buffEvent.put("status", "closed");
                    break;
            }

            // Sent once per SDK event, after the status has been chosen.
            BL_Events.sendRuntimeEvent("SuperawesomeEvent", buffEvent);
        }
    }

    private class is_interstitial_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_interstitial_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("is_interstitial_loaded");

            // A missing argument becomes "", and parseInt needs a decimal integer string such as
            // "123". Anything else throws NumberFormatException, and no try block surrounds this
            // parse.
            String placement_id_str = L.checkString(1, "");
            int placement_id = Integer.parseInt(placement_id_str);
            // Only asks the SDK whether a loaded ad is ready, so it works even before init.
            boolean loaded = SAInterstitialAd.hasAdAvailable(placement_id);
            print_debug("loaded: " + loaded);

            L.pushBoolean(loaded);

            return 1;
        }
    }

    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }

        /**
         * Returns true once play has been called. Whether the ad actually appears is reported
         * later by interstitialAdListener as "displayed" or "adFailedToShow".
         */
        @Override
        public int invoke(LuaState L) {
            String placement_id_str = L.checkString(1, "");
            // The parse sits before any try block, so a non-numeric id throws out of invoke
            // instead of returning false.
            int placement_id = Integer.parseInt(placement_id_str);
            print_debug("show_interstitial: " + placement_id);

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else if (SAInterstitialAd.hasAdAvailable(placement_id)) {
                try {
                    SAInterstitialAd.play(placement_id, activity);
                    L.pushBoolean(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    L.pushBoolean(false);
                }
            } else {
                print_debug("interstitial not loaded: " + placement_id);
                L.pushBoolean(false);
            }

            return 1;
        }
    }

    private class load_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            // A false return here sends no event, so a Lua listener waiting for "loaded" or
            // "noads" will not hear anything.
            if (!initialized) {
                print_debug("not initialized");
                L.pushBoolean(false);
            } else {
                String placement_id_str = L.checkString(1, "");
                int placement_id = Integer.parseInt(placement_id_str);
                print_debug("load_interstitial: " + placement_id);

                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity == null) {
                    print_debug("No activity");
                    L.pushBoolean(false);
                } else if (SAInterstitialAd.hasAdAvailable(placement_id)) {
                    print_debug("already loaded");

                    Map<String, String> buffEvent = new HashMap<>();
                    buffEvent.put("provider", "superawesome");
                    buffEvent.put("type", "interstitial");
                    buffEvent.put("sub_type", "static");
                    buffEvent.put("status", "loaded");
                    buffEvent.put("info", "already_loaded");
                    BL_Events.sendRuntimeEvent("SuperawesomeEvent", buffEvent);
                    L.pushBoolean(true);
                } else {
                    try {
                        // The package lookup runs only when webview_check_enabled is true, and
                        // only after the already-loaded check. So a cached ad is still reported as
                        // loaded even if the WebView is missing.
                        if (webview_check_enabled && !check_webview_package()) {
                            Map<String, String> buffEvent = new HashMap<>();
                            buffEvent.put("provider", "superawesome");
                            buffEvent.put("type", "interstitial");
                            buffEvent.put("sub_type", "static");
                            buffEvent.put("status", "noads");
                            buffEvent.put("info", "webview_failure");
                            BL_Events.sendRuntimeEvent("SuperawesomeEvent", buffEvent);
                            L.pushBoolean(false);
                        } else {
                            // true here means only that the request was started. The result
                            // arrives later through interstitialAdListener as "loaded" or "noads".
                            SAInterstitialAd.load(placement_id, activity);
                            L.pushBoolean(true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        L.pushBoolean(false);
                    }
                }
            }

            return 1;
        }
    }

    //VIDEO
    private class videoAdListener implements SAInterface {
        @Override
        public void onEvent(int placementId, SAEvent event) {
            String type = placements.get(placementId);
            // Events for ids that no load call has put into placements are dropped without being
            // sent.
            if (type == null) return;

            Map<String, String> buffEvent = new HashMap<>();
            buffEvent.put("provider", "superawesome");
            buffEvent.put("type", type);
            buffEvent.put("sub_type", "video");
            buffEvent.put("placement_id", String.valueOf(placementId));

            switch (event) {
                case adLoaded:
                    print_debug("video adLoaded");
                    buffEvent.put("status", "loaded");
                    break;
                case adEmpty:
                    print_debug("video adEmpty");
                    buffEvent.put("status", "noads");
                    break;
                case adFailedToLoad:
                    print_debug("video adFailedToLoad");
                    buffEvent.put("status", "noads");
                    break;
                case adShown:
                    print_debug("video adShown");
                    // For rewarded placements the status names differ, e.g. placement 123 tagged
                    // "rewardedVideo" reports adShown as "show_video_started", while a skippable
                    // one reports "displayed".
                    if (type.equals("rewardedVideo"))
                        buffEvent.put("status", "show_video_started");
                    else
                        buffEvent.put("status", "displayed");
                    break;
                case adFailedToShow:
                    print_debug("video adFailedToShow");
                    if (type.equals("rewardedVideo"))
                        buffEvent.put("status", "show_video_error");
                    else
                        buffEvent.put("status", "adFailedToShow");
                    break;
                case adClicked:
                    print_debug("video adClicked");
                    buffEvent.put("status", "clicked");
                    break;
                case adEnded:
                    print_debug("video adEnded");
                    if (type.equals("rewardedVideo")) {
                        buffEvent.put("status", "show_video_finished");
                        // show_video turns the back button off during a rewarded play, so it is
                        // turned back on once the video ends. A rewarded video closed before
                        // adEnded leaves it off until the next show_skippable_video.
                        SAVideoAd.enableBackButton();
                    }
                    else
                        buffEvent.put("status", "adEnded");
                    break;
                case adClosed:
                    print_debug("video adClosed");
                    buffEvent.put("status", "closed");
                    break;
            }

            BL_Events.sendRuntimeEvent("SuperawesomeEvent", buffEvent);
        }
    }

    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState L) {
            if (!initialized) {
                print_debug("not initialized");
                L.pushBoolean(false);
                return 1;
            }

            // Like the other placement parses, this throws NumberFormatException for a missing or
            // non-numeric id, before any try block.
            String placement_id_str = L.checkString(1, "");
            int placement_id = Integer.parseInt(placement_id_str);
            print_debug("load_video: " + placement_id);

            // The id is recorded before the activity check, so it is tagged "rewardedVideo" even
            // when this call then returns false. An id already tagged keeps its first type.
            if (!placements.containsKey(placement_id)) {
                placements.put(placement_id, "rewardedVideo");
            }

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else if (SAVideoAd.hasAdAvailable(placement_id)) {
                print_debug("already loaded");

                Map<String, String> buffEvent = new HashMap<>();
                buffEvent.put("provider", "superawesome");
                buffEvent.put("type", "rewardedVideo");
                buffEvent.put("sub_type", "video");
                buffEvent.put("status", "loaded");
                buffEvent.put("info", "already_loaded");
                BL_Events.sendRuntimeEvent("SuperawesomeEvent", buffEvent);
                L.pushBoolean(true);
            } else {
                try {
                    if (webview_check_enabled && !check_webview_package()) {
                        Map<String, String> buffEvent = new HashMap<>();
                        buffEvent.put("provider", "superawesome");
                        buffEvent.put("type", "rewardedVideo");
                        buffEvent.put("sub_type", "video");
                        buffEvent.put("status", "noads");
                        buffEvent.put("info", "webview_failure");
                        BL_Events.sendRuntimeEvent("SuperawesomeEvent", buffEvent);
                        L.pushBoolean(false);
                    } else {
                        // Started asynchronously. videoAdListener later reports the outcome, using
                        // the type recorded in placements above.
                        SAVideoAd.load(placement_id, activity);
                        L.pushBoolean(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    L.pushBoolean(false);
                }
            }

            return 1;
        }
    }

    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("is_video_loaded");

            String placement_id_str = L.checkString(1, "");
            int placement_id = Integer.parseInt(placement_id_str);
            // This is the same SAVideoAd query that is_skippable_video_loaded makes, so both give
            // the same answer for a given id whatever its recorded type.
            boolean loaded = SAVideoAd.hasAdAvailable(placement_id);
            print_debug("loaded: " + loaded);

            L.pushBoolean(loaded);

            return 1;
        }
    }

    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }

        @Override
        public int invoke(LuaState L) {
            String placement_id_str = L.checkString(1, "");
            int placement_id = Integer.parseInt(placement_id_str);
            print_debug("show_video: " + placement_id);

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else if (SAVideoAd.hasAdAvailable(placement_id)) {
                try {
                    // These settings are global to SAVideoAd and are also changed by
                    // show_skippable_video, so they are set again before every rewarded play. The
                    // back button stays off until videoAdListener sees adEnded.
                    SAVideoAd.disableBackButton();
                    SAVideoAd.disableCloseAtEnd();
                    SAVideoAd.disableSmallClickButton();
                    SAVideoAd.enableCloseButtonWithWarning();
                    // Returns true once play has been called. Display success or failure arrives
                    // later as "show_video_started" or "show_video_error" for a rewarded
                    // placement.
                    SAVideoAd.play(placement_id, activity);
                    L.pushBoolean(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    L.pushBoolean(false);
                }
            } else {
                print_debug("rewardedVideo not loaded: " + placement_id);
                L.pushBoolean(false);
            }

            return 1;
        }
    }

    private class load_skippable_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_skippable_video";
        }

        @Override
        public int invoke(LuaState L) {
            if (!initialized) {
                print_debug("not initialized");
                L.pushBoolean(false);
            } else {
                String placement_id_str = L.checkString(1, "");
                int placement_id = Integer.parseInt(placement_id_str);
                print_debug("load_skippable_video: " + placement_id);

                // Tags the id "interstitial" so videoAdListener reports its events under the
                // interstitial type with sub_type "video". An id first loaded through load_video
                // keeps "rewardedVideo".
                if (!placements.containsKey(placement_id)) {
                    placements.put(placement_id, "interstitial");
                }

                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

                if (activity == null) {
                    print_debug("No activity");
                    L.pushBoolean(false);
                } else if (SAVideoAd.hasAdAvailable(placement_id)) {
                    print_debug("already loaded");

                    Map<String, String> buffEvent = new HashMap<>();
                    buffEvent.put("provider", "superawesome");
                    buffEvent.put("type", "interstitial");
                    buffEvent.put("sub_type", "video");
                    buffEvent.put("status", "loaded");
                    buffEvent.put("info", "already_loaded");
                    BL_Events.sendRuntimeEvent("SuperawesomeEvent", buffEvent);
                    L.pushBoolean(true);
                } else {
                    try {
                        // The WebView lookup runs only when the check is enabled. A missing
                        // WebView sends "noads" with info "webview_failure" and returns false.
                        if (webview_check_enabled && !check_webview_package()) {
                            Map<String, String> buffEvent = new HashMap<>();
                            buffEvent.put("provider", "superawesome");
                            buffEvent.put("type", "interstitial");
                            buffEvent.put("sub_type", "video");
                            buffEvent.put("status", "noads");
                            buffEvent.put("info", "webview_failure");
                            BL_Events.sendRuntimeEvent("SuperawesomeEvent", buffEvent);
                            L.pushBoolean(false);
                        } else {
                            SAVideoAd.load(placement_id, activity);
                            L.pushBoolean(true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        L.pushBoolean(false);
                    }
                }
            }


            return 1;
        }
    }

    private class is_skippable_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_skippable_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("is_skippable_video_loaded");

            String placement_id_str = L.checkString(1, "");
            int placement_id = Integer.parseInt(placement_id_str);
            // Whether the id was loaded as skippable is not checked, so a loaded rewarded
            // placement also returns true here.
            boolean loaded = SAVideoAd.hasAdAvailable(placement_id);
            print_debug("loaded: " + loaded);

            L.pushBoolean(loaded);

            return 1;
        }
    }

    private class show_skippable_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_skippable_video";
        }

        @Override
        public int invoke(LuaState L) {
            String placement_id_str = L.checkString(1, "");
            int placement_id = Integer.parseInt(placement_id_str);
            print_debug("show_skippable_video: " + placement_id);

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else if (SAVideoAd.hasAdAvailable(placement_id)) {
                try {
                    // Undoes what show_video set for rewarded plays: the back and close buttons
                    // are enabled and the close warning is off. These must be set before play
                    // because the SDK settings are shared.
                    SAVideoAd.enableBackButton();
                    SAVideoAd.enableCloseButton();
                    SAVideoAd.disableCloseAtEnd();
                    SAVideoAd.disableSmallClickButton();
                    SAVideoAd.setCloseButtonWarning(false);
                    // true only means play was started. Display results reach Lua through
                    // videoAdListener under the type recorded for this id.
                    SAVideoAd.play(placement_id, activity);
                    L.pushBoolean(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    L.pushBoolean(false);
                }
            } else {
                print_debug("skippable_video not loaded: " + placement_id);
                L.pushBoolean(false);
            }

            return 1;
        }
    }
}
