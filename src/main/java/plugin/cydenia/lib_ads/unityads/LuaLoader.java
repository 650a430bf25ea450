/*
 * Connects a Lua app running on Corona to the Unity Ads SDK. When Lua requires the plugin, invoke
 * registers a table of named functions under the library name Lua passes in. Lua calls init first,
 * which writes GDPR metadata and starts the SDK with a listener, but only once per process. The
 * load functions tag each placement id as "interstitial" or "rewardedVideo" in a shared map and
 * report readiness as "UnityAdsEvent" runtime events, and the show functions display a placement
 * that is ready. The listener looks up that map to label start and finish events, so a placement
 * never passed to a load function produces no such event.
 */
package plugin.cydenia.lib_ads.unityads;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	/**
	 * Prefix for every debug line written by print_debug.
	 */
	private static final String TAG = "plugin.unityads 1.05";
	private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.unityads 1.05";
	/**
	 * Gates all print_debug output and is changed only by the Lua function SetDebugMode.
	 */
	private boolean debug_mode = false;
	/**
	 * Maps a placement id to its ad type. The first load call for an id fixes the type, and the
	 * listener reads it to decide which event fields to send.
	 */
	private HashMap<String, String> placements = new HashMap<>();
	/**
	 * Starts as REFNIL and is released and reset to REFNIL when the runtime exits.
	 */
	private int fListener = CoronaLua.REFNIL;

	public LuaLoader() {
		// Registration lets onExiting reach this instance when the Corona runtime shuts down.
		CoronaEnvironment.addRuntimeListener(this);
	}

	private boolean is_placement_ready(String placement_id){
		// Readiness is asked of the SDK on every call and is not cached here.
		boolean res = UnityAds.isReady(placement_id);
		print_debug("UnityAds API placement ready: " + res + " " + placement_id);
		return res;
	}

	private void print_debug(String message){
		if(debug_mode){
			System.out.println(TAG + ": " + message );
		}
	}

	/**
	 * Consent is written only when gdpr_request is true. MetaData needs the activity, so with no
	 * activity nothing is written and only a debug line is logged.
	 */
	private void set_gdpr_consent(boolean gdpr_request, boolean gdpr_consent){
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity!=null) {
			print_debug("is gdpr_request: " + gdpr_request);

			if (gdpr_request) {
				print_debug("set gdpr consent to: " + gdpr_consent);
				MetaData gdprMetaData = new MetaData(activity);
				gdprMetaData.set("gdpr.consent", gdpr_consent);
				// The consent value reaches the SDK only after commit.
				gdprMetaData.commit();
			}
		}else print_debug("no activity");
	}

	@SuppressWarnings("unused")
	@Override
	public int invoke(LuaState L) {
		// Each Lua-callable function must appear in this array, or Lua cannot call it.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new load_skippable_video(),
				new show_skippable_video(),
				new is_skippable_video_loaded(),
				new load_video(),
				new show_video(),
				new is_video_loaded(),
				new set_api_mode(),
				new SetDebugMode()
		};

		// Corona passes the library name as the first argument. register builds the table and
		// leaves it on the stack, which is why one result is returned.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		return 1;
	}

	@SuppressWarnings("unused")
	@Override
	public void onExiting(CoronaRuntime runtime) {
		print_debug("onExiting");
		LuaState L = runtime.getLuaState();

		// Releases the registry reference at shutdown. Resetting it means a second exit only
		// deletes REFNIL.
		CoronaLua.deleteRef(L, fListener);
		fListener = CoronaLua.REFNIL;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		print_debug("onLoaded");
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		print_debug("onResumed");
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
		print_debug("onStarted");
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
		print_debug("onSuspended");
	}


	private class SetDebugMode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetDebugMode";
		}

		@SuppressWarnings("unused")
		@Override
		public int invoke(LuaState L) {
			// The first argument switches plugin logging. SDK debug is enabled only when both
			// arguments are true, so SetDebugMode(false, true) leaves SDK debug off.
			debug_mode = L.checkBoolean(1, false);
			boolean unity_ads_debug = L.checkBoolean(2, false);

			UnityAds.setDebugMode(debug_mode && unity_ads_debug);

			print_debug("UnityAds debug mode: " + UnityAds.getDebugMode());

			return 0;
		}
	}

	// Deprecated: this function does nothing
	private class set_api_mode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "set_api_mode";
		}

		@SuppressWarnings("unused")
		@Override
		public int invoke(LuaState L) {
			// Only logs and returns no values to Lua.
			print_debug("UnityMonetization API was deprecated in SDK 3.4.0 (plugin_unityads 1.05)");
			return 0;
		}
	}

	/**
	 * Receives SDK callbacks and turns start and finish for known placements into "UnityAdsEvent"
	 * runtime events.
	 */
	private class unityAdsListener implements IUnityAdsListener{

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
			print_debug("unityAdsListener onUnityAdsError: "+ message + ": " + unityAdsError.toString());
		}

		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
			print_debug("unityAdsListener onUnityAdsFinish: "+ placementId + " state: " + finishState);
			String placement_type = placements.get(placementId);
			// A placement that never went through a load function has no type here, so no event is
			// sent.
			if(placement_type == null){
				print_debug("unknown type for placement: " + placementId);
				return;
			}
			Map<String, String> event = new HashMap<>();
			event.put("provider", "unityads");
			event.put("type", placement_type);
			// The state text is the enum's toString, for example "COMPLETED".
			event.put("state", finishState.toString());
			event.put("api", "UnityAds");

			// For rewarded placements only COMPLETED counts as finished; SKIPPED or ERROR are
			// reported as aborted. Interstitials report "finished" whatever the state.
			if(placement_type.equals("rewardedVideo")){
				if (finishState == UnityAds.FinishState.COMPLETED) {
					event.put("status", "show_video_finished");
				} else {
					event.put("status", "show_video_aborted");
				}
			} else if(placement_type.equals("interstitial")){
				event.put("status", "finished");
			}
			BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
		}

		@Override
		public void onUnityAdsReady(String placementId) {
			print_debug("unityAdsListener onUnityAdsReady: "+ placementId);
		}

		@Override
		public void onUnityAdsStart(String placementId) {
			print_debug("unityAdsListener onUnityAdsStart: "+ placementId);
			String placement_type = placements.get(placementId);
			if(placement_type == null){
				print_debug("unknown type for placement: " + placementId);
				return;
			}
			Map<String, String> event = new HashMap<>();
			event.put("provider", "unityads");
			event.put("type", placement_type);
			event.put("api", "UnityAds");

			if(placement_type.equals("rewardedVideo")){
				event.put("status", "show_video_started");
			} else if(placement_type.equals("interstitial")){
				event.put("status", "displayed");
			}

			BL_Events.sendRuntimeEvent("UnityAdsEvent", event);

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

			// A missing argument becomes "", and that id is still sent to the SDK.
			String placement_id  = L.checkString(1,"");

			boolean res = is_placement_ready(placement_id);
			print_debug("is_skippable_video_loaded: " + res);
			L.pushBoolean(res);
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
			String placement_id  = L.checkString(1,"");
			print_debug("show_skippable_video for placement_id: " + placement_id);

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity==null){
				print_debug("No activity");
				L.pushBoolean(false);
			} else {

				// Returning true means show was requested, not that the ad played. The outcome
				// arrives later through the listener events.
				if (is_placement_ready(placement_id)) {
					UnityAds.show(activity, placement_id);
					L.pushBoolean(true);
				} else {
					print_debug("skippable_video not ready");
					L.pushBoolean(false);
				}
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
			String placement_id  = L.checkString(1,"");
			print_debug("load_skippable_video for placement_id: " + placement_id);

			// The type is recorded before the activity check. A later start or finish is still
			// labelled even if this call returns false.
			if(!placements.containsKey(placement_id)){
				placements.put(placement_id, "interstitial");
			}


			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity==null){
				print_debug("No activity");
				L.pushBoolean(false);
			} else {

				// No load is requested here. The call only reports current readiness, as a
				// "loaded" or "noads" event plus the returned boolean. These events carry no "api"
				// key, unlike the listener's.
				if (is_placement_ready(placement_id)) {
					print_debug("already loaded");
					Map<String, String> event = new HashMap<>();
					event.put("provider", "unityads");
					event.put("type", "interstitial");
					event.put("status", "loaded");
					BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
					L.pushBoolean(true);
				} else {
					print_debug("no ads");
					Map<String, String> event = new HashMap<>();
					event.put("provider", "unityads");
					event.put("type", "interstitial");
					event.put("status", "noads");
					BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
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

			// Same readiness query as is_skippable_video_loaded; only the log text differs.
			String placement_id  = L.checkString(1,"");

			boolean res = is_placement_ready(placement_id);
			print_debug("is_video_loaded: " + res);
			L.pushBoolean(res);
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
			String placement_id  = L.checkString(1,"");
			print_debug("show_video for placement_id: " + placement_id);

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity==null){
				print_debug("No activity");
				L.pushBoolean(false);
			} else {

				// As with skippable videos, true only means show was called on a ready placement.
				if (is_placement_ready(placement_id)) {
					UnityAds.show(activity, placement_id);
					L.pushBoolean(true);
				} else {
					print_debug("rewardedVideo not ready");
					L.pushBoolean(false);
				}
			}

			return 1;
		}
	}

	private class load_video implements NamedJavaFunction {
		@Override
		public String getName() {
			return "load_video";
		}

		@Override
		public int invoke(LuaState L) {
			String placement_id  = L.checkString(1,"");
			print_debug("load_video for placement: " + placement_id);

			// If the id was first loaded as an interstitial, it stays "interstitial" and its
			// finish events use "finished" rather than the rewarded statuses.
			if(!placements.containsKey(placement_id)){
				placements.put(placement_id, "rewardedVideo");
			}

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity==null){
				print_debug("No activity");
				L.pushBoolean(false);
			} else {

				if (is_placement_ready(placement_id)) {
					print_debug("rewardedVideo already loaded");
					Map<String, String> event = new HashMap<>();
					event.put("provider", "unityads");
					event.put("type", "rewardedVideo");
					event.put("status", "loaded");
					BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
					L.pushBoolean(true);
				} else {
					print_debug("rewardedVideo no ads");
					Map<String, String> event = new HashMap<>();
					event.put("provider", "unityads");
					event.put("type", "rewardedVideo");
					event.put("status", "noads");
					BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
					L.pushBoolean(false);
				}
			}
			return 1;
		}
	}

	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			//parameters from lua init
			String game_id  = L.checkString(1,"");
			// Argument order from Lua is game id, test mode, GDPR consent, then whether consent
			// should be written at all.
			boolean test_mode = L.checkBoolean(2,false);
			boolean gdpr_consent = L.checkBoolean(3,false);
			boolean gdpr_request = L.checkBoolean(4,false);

			print_debug("init with game_id: " + game_id);

			//we need an activity to init ads
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity==null){
				print_debug("No activity");
				L.pushBoolean(false);
			}else {
				//activity ok we can init ads
				try {
					print_debug("initialize Unity Ads " + UnityAds.getVersion());

					// Initialization runs once. Later init calls skip both the GDPR write and
					// listener registration, so consent passed to them is ignored.
					if(!UnityAds.isInitialized()){
						set_gdpr_consent(
							gdpr_request,
							gdpr_consent
						);

						print_debug("initialize UnityAds API");

						// The listener is added before initialize so callbacks from the start of
						// initialization are received.
						UnityAds.addListener(new unityAdsListener());
						UnityAds.initialize(activity, game_id, test_mode);
					}else{
						print_debug("UnityAds already initialized");
					}

				}catch(Exception e){
					// Failures are only printed, and init still returns true.
					e.printStackTrace();
				}

				// True means an activity existed and initialization was attempted or already done,
				// not that it succeeded.
				L.pushBoolean(true);
			}
			return 1;
		}
	}

}
