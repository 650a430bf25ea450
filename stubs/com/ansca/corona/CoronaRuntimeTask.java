// Stand-in for the Corona engine's CoronaRuntimeTask (the engine can't be had here).
package com.ansca.corona;

/**
 * Work to be done with the runtime's Lua state, on the thread that runs Lua.
 */
public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
