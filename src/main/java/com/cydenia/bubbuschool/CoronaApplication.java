/*
 * Makes the app register a listener with the Corona environment in onCreate. Each time a runtime
 * finishes loading, the listener registers a Lua module named cydeniaLib that holds the
 * PackagesFunction function. The other lifecycle callbacks only log, and only when debug_mode is
 * set.
 */
package com.cydenia.bubbuschool;

import androidx.multidex.MultiDexApplication;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.PackagesFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Registers a runtime listener so the "cydeniaLib" Lua library is added each time a Corona runtime
 * finishes loading.
 */
public class CoronaApplication extends MultiDexApplication {

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        public void onExiting(CoronaRuntime runtime) {
            print_debug("CoronaApplication onExiting");
        }

        public void onLoaded(CoronaRuntime runtime) {
            print_debug("CoronaApplication onLoaded");

            LuaState luaState = runtime.getLuaState();
            // register creates or reuses the global cydeniaLib table, adds each named function to
            // it and leaves that table on the Lua stack.
            luaState.register("cydeniaLib", new NamedJavaFunction[] {
                    new PackagesFunction(),
            });

            // Pops the module table left by register, so the Lua stack is back to the height it
            // had before onLoaded.
            luaState.pop(1);
        }

        public void onResumed(CoronaRuntime runtime) {
            print_debug("CoronaApplication onResumed");
        }

        public void onStarted(CoronaRuntime runtime) {
            print_debug("CoronaApplication onStarted");
        }

        public void onSuspended(CoronaRuntime runtime) {
            print_debug("CoronaApplication onSuspended");
        }
    }

    // Tag used when enabling verbose output to logcat.
    private static final String TAG = "CAP";

    /**
     * Off by default; print_debug writes to standard output only when this is true.
     */
    boolean debug_mode = false;

    private void print_debug(String text) {
        if (debug_mode) {
            System.out.println(TAG + ": " + text);
        }
    }

    @Override
    public void onCreate() {
        print_debug("CoronaApplication onCreate");

        super.onCreate();

        // Listen for runtime events.
        CoronaRuntimeEventHandler runtimeEventHandler = new CoronaRuntimeEventHandler();
        CoronaEnvironment.addRuntimeListener(runtimeEventHandler);
    }
}
