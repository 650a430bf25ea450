// Stand-in for the Corona engine's CoronaRuntime (the engine can't be had here).
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * A Lua state with what the engine gives Lua code here: the global Runtime, whose
 * addEventListener(name, listener) and dispatchEvent(event) send events to the listeners of
 * event.name, and a require that loads a Java plugin: for module M it creates M.LuaLoader and calls
 * it with M as argument 1.
 */
public class CoronaRuntime {
    private static final String RUNTIME_LUA =
            "local plugin_searcher = ...\n"
            + "table.insert(package.searchers, 2, plugin_searcher)\n"
            + "local listeners = {}\n"
            + "Runtime = {}\n"
            + "function Runtime:addEventListener(name, listener)\n"
            + "  listeners[name] = listeners[name] or {}\n"
            + "  table.insert(listeners[name], listener)\n"
            + "end\n"
            + "function Runtime:dispatchEvent(event)\n"
            + "  for _, listener in ipairs(listeners[event.name] or {}) do listener(event) end\n"
            + "end\n";

    private final LuaState lua_state = new LuaState();

    CoronaRuntime() {
        lua_state.load(RUNTIME_LUA, "=runtime");
        lua_state.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                String module_name = L.toString(1);
                try {
                    L.pushJavaFunction((JavaFunction) Class.forName(module_name + ".LuaLoader").getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    L.pushString("\n\tno Java plugin '" + module_name + ".LuaLoader'");
                }
                return 1;
            }
        });
        lua_state.call(1, 0);
    }

    public LuaState getLuaState() {
        return lua_state;
    }
}
