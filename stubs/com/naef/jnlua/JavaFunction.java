// Stand-in for JNLua's JavaFunction (the JNLua library of the Corona engine can't be had here).
package com.naef.jnlua;

/**
 * A Java function that Lua can call. Its arguments are the stack of the LuaState it is given; it
 * returns how many values on top of that stack are its results.
 */
public interface JavaFunction {
    int invoke(LuaState L);
}
