/*
 * Bridges Lua scripts running in a Corona app to the InMobi ads SDK on Android, covering banner,
 * interstitial and rewarded-video ads. When require() loads the plugin, invoke publishes Lua
 * functions, each a small NamedJavaFunction that reads its arguments from the Lua stack, posts SDK
 * work to the UI thread and returns at once with a boolean. Ad outcomes arrive later through the
 * listener classes, which forward status maps to BL_Events.sendRuntimeEvent under the name
 * InMobiEvent. The banner object, the per-placement interstitial and rewarded maps and the banner
 * visibility flag are shared between the Lua-facing functions, the listeners and the runtime
 * pause/resume hooks. The expected order is init, then a load call for a placement, then a show
 * call once a loaded event or an is_*_loaded check reports true.
 */
package plugin.cydenia.lib_ads.inmobi;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Implements the Lua interface for a Corona plugin.
 */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.inmobi 1.07";
	/**
	 * Prefix for debug output.
	 */
	private static final String TAG = "plugin.inmobi 1.07";

	/**
	 * Set only by the Lua SetDebugMode function; while false, print_debug prints nothing and
	 * SetDebugMode also keeps the SDK log level at NONE.
	 */
	private boolean debug_mode = false;
	
	/**
	 * Every trace in this class goes through here, so debug output is either all on or all off.
	 */
	private void print_debug(String message){
		if (!debug_mode) return;
		System.out.println(TAG + ": " + message);
	}
	/**
	 * A single banner per plugin instance: it is created on the first load_banner and reused
	 * afterwards, so later placement ids and positions have no effect.
	 */
	private InMobiBanner banner;
	/**
	 * Keyed by the placement id string exactly as Lua passed it; the entries are written only
	 * inside UI-thread runnables in load_interstitial and are never removed.
	 */
	private HashMap<String, InMobiInterstitial> interstitials = new HashMap<>();
	/**
	 * Same rules as the interstitial map, but filled by load_video and given a
	 * rewardedVideoAdListener.
	 */
	private HashMap<String, InMobiInterstitial> rewarded_videos = new HashMap<>();
	/**
	 * Remembers the visibility last requested from Lua, so that a banner finishing its load after
	 * hide_banner stays hidden (see bannerListener.onAdLoadSucceeded).
	 */
	private boolean banner_visibility = true;
	
	/**
	 * CoronaLua.REFNIL marks that no Lua registry reference is held.
	 */
	private int fListener = CoronaLua.REFNIL;

	/** Creates a new Lua interface to this plugin.
	 */
	@SuppressWarnings("unused")
	public LuaLoader() {
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/** Called when this plugin is being loaded via the Lua require() function.
	 *
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 * <p>
	 * Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new init(),
			new load_banner(),
			new show_banner(),
			new hide_banner(),
			new show_interstitial(),
			new load_interstitial(),
			new is_interstitial_loaded(),
			new load_video(),
			new show_video(),
			new is_video_loaded(),
			new SetDebugMode()};

		// Corona passes the name given to require() as the first argument, so the function table
		// is registered under that name rather than a fixed one.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		// register leaves the module table on the stack, and returning 1 hands that table back as
		// require()'s result.
		return 1;
	}

	/** Called when the Corona runtime has exited.
	 */
	@Override
	public void onExiting (CoronaRuntime runtime){
		print_debug("onExiting");
		// Releases the Lua registry reference in fListener and resets it to the no-reference
		// marker, so a second exit does not release the same reference again.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = CoronaLua.REFNIL;
	}

	/** Called when the Corona activity has been loaded.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		print_debug( "onLoaded" );
	}

	/** Called when the Corona activity has been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime) {
		print_debug( "onResumed" );

		// The activity can be null while the runtime is shutting down or not yet attached, so the
		// banner hooks simply skip their work then.
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null){
			print_debug("No activity");
			return;
		}

		// The banner is an Android view, so pausing and resuming it is posted to the UI thread
		// instead of running on the Corona thread that delivers these events.
		coronaActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(banner != null){
					banner.resume();
				}
			}
		});
	}

	/** Called when the Corona activity has been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime) {
		print_debug( "onStarted");
	}

	/** Called when the Corona activity has been suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime) {
		print_debug( "onSuspended" );

		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null){
			print_debug("No activity");
			return;
		}

		coronaActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(banner != null){
					banner.pause();
				}
			}
		});
	}

	/**
	 * Exposed to Lua as SetDebugMode(flag): one required boolean toggles both this plugin's
	 * tracing and the SDK's own log level, and nothing is pushed back.
	 */
	private class SetDebugMode implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "SetDebugMode";
		}
		@Override
		public int invoke(LuaState L) {
			// checkBoolean with no default raises a Lua error if the first argument is missing or
			// not a boolean.
			debug_mode = L.checkBoolean( 1 );
			if (debug_mode){
				InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
			}else{
				InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
			}
			return 0;
		}
	}

	/**
	 * Turns SDK callbacks for rewarded-video objects into InMobiEvent maps of type rewardedVideo;
	 * will-display, user-left-app and ad-received are only traced. None of these maps carry the
	 * placement id, so Lua cannot tell which placement an event belongs to.
	 */
	private class rewardedVideoAdListener extends InterstitialAdEventListener {

		@Override
		public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
			print_debug("rewardedVideo onAdWillDisplay");
		}

		@Override
		public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
			print_debug("rewardedVideo onAdDisplayed");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "rewardedVideo");
			// Lua scripts see the display and its end as the pair show_video_started then
			// show_video_finished, the latter sent from onRewardsUnlocked.
			coronaEvent.put("status", "show_video_started");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
			print_debug("rewardedVideo onAdDisplayFailed");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "rewardedVideo");
			coronaEvent.put("status", "show_video_error");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
			print_debug("rewardedVideo onAdDismissed");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "rewardedVideo");
			coronaEvent.put("status", "closed");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
			print_debug("rewardedVideo onAdInteraction");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "rewardedVideo");
			coronaEvent.put("status", "clicked");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
			print_debug("rewardedVideo onUserLeftApplication");
		}

		@Override
		public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
			print_debug("rewardedVideo onAdLoadSucceeded");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "rewardedVideo");
			coronaEvent.put("status", "loaded");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
			print_debug("rewardedVideo onAdLoadFailed");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "rewardedVideo");
			coronaEvent.put("status", "noads");
			// The SDK's failure message rides along under info so Lua can log why no ad was
			// served.
			coronaEvent.put("info", inMobiAdRequestStatus.getMessage());
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
			print_debug("rewardedVideo onAdReceived");
		}

		@Override
		public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
			print_debug("rewardedVideo onRewardsUnlocked");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "rewardedVideo");
			// Sent when the SDK unlocks the reward, which is the signal a script should use to
			// grant it, rather than closed.
			coronaEvent.put("status", "show_video_finished");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}
	}

	private class is_video_loaded implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "is_video_loaded";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("is_video_loaded");
			boolean loaded = false;
			// A missing argument defaults to the empty string, which matches no map entry, so the
			// function reports false.
			String placement_id = L.checkString( 1,"" );
			InMobiInterstitial rewarded_video = rewarded_videos.get(placement_id);
			
			if (rewarded_video != null){
				loaded = rewarded_video.isReady();
			}
			print_debug("rewarded_video for placement_id " + placement_id + " loaded: " + loaded);
			L.pushBoolean(loaded);
			return 1;
		}
	}

	private class show_video implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "show_video";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("show_video");

			// With no activity the call pushes false before reading the placement id, and no SDK
			// call is made.
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null){
				print_debug("No activity");
				L.pushBoolean( false );
				return 1;
			}

			// Lookup happens on the Lua thread while entries are added on the UI thread, so a show
			// call made right after load_video can still find no entry and push false.
			final String placement_id = L.checkString( 1,"" );
			final InMobiInterstitial rewarded_video = rewarded_videos.get(placement_id);

			// Both outcomes push exactly one boolean, so Lua always receives a single result: true
			// only when the ad was ready at call time.
			if(rewarded_video != null) {
				boolean loaded = rewarded_video.isReady();
				print_debug("rewarded_video for placement_id " + placement_id + " loaded: " + loaded);
				// show() runs later on the UI thread; the pushed true means it was scheduled, and
				// whether it actually displayed comes back as a show_video_started or
				// show_video_error event.
				if (loaded) {
					coronaActivity.runOnUiThread(new Runnable()  {
						@Override
						public void run() {
							rewarded_video.show();
						}
					});
				}
				// Readiness is sampled once here and that same value is returned, so the result
				// agrees with whether show() was posted.
				L.pushBoolean(loaded);
			}else{
				print_debug("rewarded_video doesn't exist for placement_id: " + placement_id);
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	private class load_video implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "load_video";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("load_video");

			// The id must be a decimal number that fits in a long, because it is parsed with
			// Long.parseLong when the object is created; a non-numeric id throws
			// NumberFormatException inside the UI-thread runnable rather than on the Lua call.
			final String placement_id = L.checkString(1, "");

			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null){
				print_debug("No activity");
				L.pushBoolean( false );
				return 1;
			}

			// Creation and loading are posted to the UI thread, so this call returns before the
			// map is updated or any load has started.
			coronaActivity.runOnUiThread(new Runnable()  {
				@Override
				public void run() {
					InMobiInterstitial rewarded_video = rewarded_videos.get(placement_id);
					if(rewarded_video == null){
						print_debug("create new rewarded_video for placement: " + placement_id);
						// One SDK object per placement, each with its own listener instance;
						// repeated load_video calls for the same id reuse it.
						rewarded_video = new InMobiInterstitial(coronaActivity, Long.parseLong(placement_id), new rewardedVideoAdListener());
						rewarded_videos.put(placement_id, rewarded_video);
					}else{
						print_debug("use existing rewarded_video for placement: " + placement_id);
					}

					if(rewarded_video != null) {
						// If an ad is already waiting, no new request is made; instead a loaded
						// event with info already_loaded and the placement id is sent, so Lua's
						// load flow still finishes with a loaded status.
						if (rewarded_video.isReady()) {
							print_debug("rewarded_video already loaded for placement: " + placement_id);
							Map<String, String> coronaEvent = new HashMap<>();
							coronaEvent.put("provider", "inmobi");
							coronaEvent.put("type", "rewardedVideo");
							coronaEvent.put("status", "loaded");
							coronaEvent.put("info", "already_loaded");
							coronaEvent.put("placement_id", placement_id);
							BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
						} else {
							print_debug("load new rewarded_video for placement: " + placement_id);
							rewarded_video.load();
						}
					}else{
						print_debug("Something went wrong!");
					}
				}
			});

			// true only means the work was scheduled; success or failure arrives later as a loaded
			// or noads event.
			L.pushBoolean(true);
			return 1;
		}
	}

	/**
	 * Mirrors rewardedVideoAdListener for interstitials, with type interstitial and status opened
	 * on display instead of show_video_started.
	 */
	private class interstitialAdListener extends InterstitialAdEventListener {

		@Override
		public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
			print_debug("interstitial onAdWillDisplay");
		}

		@Override
		public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
			print_debug("interstitial onAdDisplayed");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "opened");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
			// Unlike the rewarded listener, a display failure sends no event here, so Lua sees
			// nothing after a show_interstitial that returned true and then failed.
			print_debug("interstitial onAdDisplayFailed");
		}

		@Override
		public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
			print_debug("interstitial onAdDismissed");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "closed");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
			print_debug("interstitial onAdInteraction");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "clicked");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
			print_debug("interstitial onUserLeftApplication");
		}

		@Override
		public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
			print_debug("interstitial onAdLoadSucceeded");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "loaded");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
			print_debug("interstitial onAdLoadFailed");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "noads");
			coronaEvent.put("info", inMobiAdRequestStatus.getMessage());
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
			print_debug("interstitial onAdReceived");
		}

		@Override
		public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
			print_debug("interstitial onRewardsUnlocked");
		}
	}

	/**
	 * Returns false both for an unknown placement and for a known one whose ad is not ready; the
	 * two cases are only told apart in the debug trace.
	 */
	private class is_interstitial_loaded implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "is_interstitial_loaded";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("is_interstitial_loaded");
			boolean loaded = false;
			String placement_id = L.checkString( 1,"" );
			InMobiInterstitial interstitial = interstitials.get(placement_id);
			
			if (interstitial != null){
				loaded = interstitial.isReady();
			}
			print_debug("interstital for placement_id " + placement_id + " loaded: " + loaded);
			L.pushBoolean(loaded);
			return 1;
		}
	}

	/**
	 * Same flow as show_video, but over the interstitial map: the result is true only when an
	 * existing entry reported isReady, and show() is then posted to the UI thread.
	 */
	private class show_interstitial implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "show_interstitial";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("show_interstitial");

			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null){
				print_debug("No activity");
				L.pushBoolean( false );
				return 1;
			}

			final String placement_id = L.checkString( 1,"" );
			final InMobiInterstitial interstitial = interstitials.get(placement_id);
			
			if(interstitial != null) {
				boolean loaded = interstitial.isReady();
				print_debug("interstital for placement_id " + placement_id + " loaded: " + loaded);
				if (loaded) {
					coronaActivity.runOnUiThread(new Runnable()  {
						@Override
						public void run() {
							interstitial.show();
						}
					});
				}
				L.pushBoolean(loaded);
			}else{
				print_debug("interstitial doesn't exist for placement_id: " + placement_id);
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	/**
	 * Same flow as load_video, over the interstitial map and with an interstitialAdListener per
	 * placement; the placement id must parse as a long.
	 */
	private class load_interstitial implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "load_interstitial";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("load_interstitial");

			final String placement_id = L.checkString(1, "");

			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null){
				print_debug("No activity");
				L.pushBoolean( false );
				return 1;
			}

			// Everything that touches the map or creates SDK objects runs in this runnable on the
			// UI thread, not on the Lua thread.
			coronaActivity.runOnUiThread(new Runnable()  {
				@Override
				public void run() {
					InMobiInterstitial interstitial = interstitials.get(placement_id);
					if(interstitial == null){
						print_debug("create new interstitial for placement: " + placement_id);
						interstitial = new InMobiInterstitial(coronaActivity, Long.parseLong(placement_id), new interstitialAdListener());
						interstitials.put(placement_id, interstitial);
					}else{
						print_debug("use existing interstitial for placement: " + placement_id);
					}

					if(interstitial != null) {
						if (interstitial.isReady()) {
							print_debug("interstitial already loaded for placement: " + placement_id);
							Map<String, String> coronaEvent = new HashMap<>();
							coronaEvent.put("provider", "inmobi");
							coronaEvent.put("type", "interstitial");
							coronaEvent.put("status", "loaded");
							coronaEvent.put("info", "already_loaded");
							// This is the only interstitial event that carries placement_id;
							// events from the listener do not.
							coronaEvent.put("placement_id", placement_id);
							BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
						} else {
							print_debug("load new interstitial for placement: " + placement_id);
							interstitial.load();
						}
					}else{
						print_debug("Something went wrong!");
					}
				}
			});

			// Pushed before the runnable has run, so it reports scheduling, not load success.
			L.pushBoolean(true);
			return 1;
		}
	}

	/**
	 * Forwards banner callbacks as InMobiEvent maps of type banner: loaded, noads with the SDK
	 * message, and clicked; the remaining callbacks are only traced.
	 */
	private class bannerListener extends BannerAdEventListener {

		@Override
		public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
			print_debug("banner onAdLoadSucceeded");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "banner");
			coronaEvent.put("status", "loaded");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);

			// The banner is hidden first and shown again only if banner_visibility is still true,
			// so a hide_banner issued before the ad arrived is respected.
			if(banner != null){
				banner.setVisibility(View.GONE);
				if(banner_visibility)banner.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
			print_debug("banner onAdLoadFailed");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "banner");
			coronaEvent.put("status", "noads");
			coronaEvent.put("info", inMobiAdRequestStatus.getMessage());
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);
		}

		@Override
		public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
			print_debug("banner onAdInteraction");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "inmobi");
			coronaEvent.put("type", "banner");
			coronaEvent.put("status", "clicked");
			BL_Events.sendRuntimeEvent("InMobiEvent", coronaEvent);

			// Only traces the click parameters supplied by the SDK; they are not added to the
			// event sent to Lua.
			for(Object key : map.keySet()){
				Object value = map.get(key);
				print_debug("param " + value + " " + key);
			}
		}

		@Override
		public void onAdDismissed(InMobiBanner inMobiBanner) {
			print_debug("banner onAdDismissed");
		}

		@Override
		public void onUserLeftApplication(InMobiBanner inMobiBanner) {
			print_debug("banner onUserLeftApplication");
		}

		@Override
		public void onAdDisplayed(InMobiBanner inMobiBanner) {
			print_debug("banner onAdDisplayed");
		}

		@Override
		public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
			print_debug("banner onRewardsUnlocked");
		}
	}

	/**
	 * Hides the banner and clears banner_visibility; with no banner yet it still clears the flag,
	 * so a later load keeps the banner hidden until show_banner or load_banner is called.
	 */
	private class hide_banner implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "hide_banner";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("hide_banner");

			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null){
				print_debug("No activity");
				L.pushBoolean( false );
				return 1;
			}

			coronaActivity.runOnUiThread(new Runnable()  {
				@Override
				public void run() {
					// The flag is set inside the runnable, on the same thread as the listener that
					// reads it, before the view itself is touched.
					banner_visibility = false;
					if(banner != null){
						banner.setVisibility(View.GONE);
						print_debug("set banner hidden");
					}
				}
			});

			L.pushBoolean( true );
			return 1;
		}
	}

	/**
	 * Counterpart of hide_banner: sets banner_visibility to true and shows an existing banner;
	 * with no banner it only sets the flag and returns true.
	 */
	private class show_banner implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "show_banner";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("show_banner");

			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null){
				print_debug("No activity");
				L.pushBoolean( false );
				return 1;
			}

			coronaActivity.runOnUiThread(new Runnable()  {
				@Override
				public void run() {
					// Setting the flag even when no banner exists means a banner created later is
					// shown as soon as its ad loads.
					banner_visibility = true;
					if(banner != null) {
						banner.setVisibility(View.VISIBLE);
						print_debug("set banner visible");
					}
				}
			});

			L.pushBoolean( true );
			return 1;
		}
	}

	private class load_banner implements NamedJavaFunction {
		/** Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
			return "load_banner";
		}
		@Override
		public int invoke(LuaState L) {
			print_debug("load_banner");

			// The id is parsed as a long only the first time, when the banner is created; later
			// calls ignore it.
			final String placement_id = L.checkString(1, "");
			// Any value other than the exact string bottom, including a missing argument, places
			// the banner at the top.
			final String banner_position = L.checkString(2, "top");

			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null){
				print_debug("No activity");
				L.pushBoolean( false );
				return 1;
			}

			coronaActivity.runOnUiThread(new Runnable()  {
				@Override
				public void run() {
					
					// load_banner always makes the banner visible again, undoing an earlier
					// hide_banner.
					banner_visibility = true;
					
					// The first call builds, places and loads the banner; any later call only
					// makes the existing one visible and requests no new ad.
					if(banner == null) {
						print_debug("create new banner for placement " + placement_id);
						banner = new InMobiBanner(coronaActivity, Long.parseLong(placement_id));
						banner.setListener(new bannerListener());
						// From here on the SDK refreshes the ad itself every 45 seconds, so load()
						// is called only once.
						banner.setRefreshInterval(45);
						
						FrameLayout overlayContainer = coronaActivity.getOverlayView();
						Context context = CoronaEnvironment.getApplicationContext();

						// 320x50 dp banner size converted to pixels
						DisplayMetrics metrics = context.getResources().getDisplayMetrics();
						// density is pixels per dp, so for example at density 2.0 the banner
						// becomes 640 by 100 pixels.
						float width = 320f * metrics.density;
						float height = 50f * metrics.density;
						// Adding 0.5 before the int cast rounds to the nearest pixel: at density
						// 2.625 the height 131.25 becomes 131.75, which truncates to 131.
						int w = (int)(width + 0.5f);
						int h = (int)(height + 0.5f);


						print_debug("w " + w + " h " + h);
						FrameLayout.LayoutParams bannerLayoutParms;
						// The banner is centred horizontally in both cases; only the vertical edge
						// it sticks to changes.
						if(banner_position.equals("bottom")){
							bannerLayoutParms = new FrameLayout.LayoutParams(w, h, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
						}else{
							bannerLayoutParms = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						}
						// The banner is added to Corona's overlay view, so it appears above the
						// app's own rendering and is laid out by that FrameLayout.
						overlayContainer.addView(banner, bannerLayoutParms);
						banner.load();
					}else{
						// Reached only when a banner already exists; the placement id and position
						// given to this call are not used.
						banner.setVisibility(View.VISIBLE);
					}
				}
			});

			L.pushBoolean( true );
			return 1;
		}
	}

	/**
	 * Exposed to Lua as init(account_id, gdpr_consent_available, gdpr) and should be called before
	 * any load function; the defaults are an empty account id, false and the string 0.
	 */
	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}
		@Override
		public int invoke(final LuaState L) {
			print_debug("init");

			// An empty or missing account id is still handed to the SDK; its outcome appears only
			// in the debug trace from the initialization listener.
			final String account_id = L.checkString(1, "");
			final boolean gdpr_consent_available = L.checkBoolean(2, false);
			final String gdpr = L.checkString(3, "0");

			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null){
				print_debug("No activity");
				L.pushBoolean( false );
				return 1;
			}

			if (debug_mode){
				print_debug("Init with account_id: " + account_id + " gdpr consent: " + gdpr_consent_available + " gdpr request: " + gdpr);
			}

			coronaActivity.runOnUiThread(new Runnable()  {
				@Override
				public void run() {
					// The consent values go to the SDK as a JSON object with the keys
					// gdpr_consent_available (a boolean) and gdpr (a string).
					JSONObject consentObject = new JSONObject();
					try{
						// Provide correct consent value to sdk.
						consentObject.put("gdpr_consent_available", gdpr_consent_available);
						consentObject.put("gdpr", gdpr);
					}catch(JSONException e){
						e.printStackTrace();
						print_debug("json init failed");
						return;
					}

					print_debug("Consent object: " + consentObject.toString() );
					// Initialization completes asynchronously; the result is only traced and no
					// InMobiEvent is sent, so Lua learns nothing about success or failure.
					InMobiSdk.init(coronaActivity, account_id, consentObject, new SdkInitializationListener() {
						@Override
						public void onInitializationComplete(Error error) {
							if (error != null) {
								print_debug("InMobi Init failed: " + error.getMessage());
							} else {
								print_debug("InMobi Init successful");
							}
						}
					});

					// Read right after init is started; it is only printed when debug mode is on.
					String inMobiSdkVersion = InMobiSdk.getVersion();
					print_debug("InMobi SDK version: " + inMobiSdkVersion);
				}
			});

			// true means initialization was scheduled on the UI thread, not that the SDK finished
			// initializing.
			L.pushBoolean( true );
			return 1;
		}
	}
}
