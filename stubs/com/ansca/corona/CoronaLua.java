// Stand-in for the Corona engine's CoronaLua helpers (the engine can't be had here).
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/**
 * References to Lua values kept in the registry, and events sent to referenced Lua functions.
 */
public class CoronaLua {
    public static final int REFNIL = -1;

    private static final int NOREF = -2;

    /** Returns a reference to the value at index; the stack stays as it was. */
    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        if (ref != REFNIL && ref != NOREF) {
            L.unref(LuaState.REGISTRYINDEX, ref);
        }
    }

    /** Pops the event table on top of the stack and calls the referenced function with it. */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        L.insert(-2);
        L.call(1, nresults);
    }
}
