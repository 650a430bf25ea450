// Stand-in for JNLua's LuaType (the JNLua library of the Corona engine can't be had here).
package com.naef.jnlua;

/**
 * The Lua value types, in the order of Lua's own type codes.
 */
public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
