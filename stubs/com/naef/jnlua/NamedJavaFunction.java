// Stand-in for JNLua's NamedJavaFunction (the JNLua library of the Corona engine can't be had here).
package com.naef.jnlua;

/**
 * A Java function with the name it gets in a library built by LuaState.register.
 */
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
