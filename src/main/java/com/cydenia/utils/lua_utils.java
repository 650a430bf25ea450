/*
 * Moves data between Java and Lua for Corona code in both directions. lua_params reads a Lua table
 * argument once into a Java map and turns Lua functions into registry references. lua_listener
 * pairs such a reference with a named event map. For the way out, dispatchEvent and
 * sendRuntimeEvent queue a task on the current CoronaActivity's runtime dispatcher. That task
 * builds a Lua table through pushHashtable and pushValue, then calls the referenced listener or
 * Runtime's dispatchEvent. The static debug_mode flag controls all console output.
 */
package com.cydenia.utils;

import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class lua_utils {
    /**
     * Pairs a Lua listener reference with the event map that dispatch sends. The map is reused
     * between dispatches, so added parameters persist until they are removed.
     */
    public static class lua_listener {
        private Hashtable<Object, Object> event;

        private String event_name;

        private Integer listener_ref;

        public lua_listener(Integer listener_ref, String event_name) {
            this.listener_ref = listener_ref;

            this.event = new Hashtable<Object, Object>();
            // Must run after the map is created, because set_event_name also writes the name into
            // the map as its "name" entry.
            this.set_event_name(event_name);
        }

        public void add_event_param(Object key, Object value) {
            event.put(key, value);
        }

        public void dispatch() {
            if (listener_ref != null) {
                // The Integer is unboxed for the public int overload, which keeps the reference,
                // so the same listener can be called again on later dispatches.
                dispatchEvent(listener_ref, event);
            }
            else {
                lua_utils.print_debug("no listener reference");
            }
        }

        public void dispatch_custom_event(Hashtable<Object, Object> custom_event) {
            if (listener_ref != null) {
                // The given map is sent as is; unlike the stored event, it gets no "name" entry
                // added here.
                dispatchEvent(listener_ref, custom_event);
            }
            else {
                print_debug("no listener reference");
            }
        }

        public Hashtable<Object, Object> get_event() {
            return event;
        }

        public String get_event_name() {
            return event_name;
        }

        public Integer get_listener_ref() {
            return listener_ref;
        }

        public void remove_event_param(Object key) {
            event.remove(key);
        }

        public void set_event(Hashtable<Object, Object> event) {
            // Replaces the map outright, so the old map's "name" entry is not carried over; call
            // set_event_name afterwards if the listener needs it.
            this.event = event;
        }

        public void set_event_name(String event_name) {
            // A null name is ignored, which keeps the previous name and its map entry.
            if (event_name != null) {
                this.event_name = event_name;
                event.put("name", event_name);
            }
        }
    }

    /**
     * Snapshot of a Lua table argument, read once in the constructor, so later changes to the Lua
     * table are not seen. Only string keys whose values are booleans, numbers, strings or
     * functions are kept; tables, nil and other values are dropped.
     */
    public static class lua_params {
        private LuaState L;

        /**
         * Stack index of the table. It should be positive, because parsing pushes keys and values,
         * and a negative index would then point at the wrong slot.
         */
        private int index;

        private Hashtable<String, Object> params;

        public lua_params(LuaState L, int index) {
            this.L = L;
            this.index = index;

            this.params = new Hashtable<String, Object>();

            parse_lua_table();
        }

        private Object get_param(String key) {
            if (params != null) {
                if (params.containsKey(key)) {
                    return params.get(key);
                }
            }
            return null;
        }

        private void parse_lua_table() {
            print_debug("parse_lua_table");

            int index = this.index;

            LuaState L = this.L;
            int top = L.getTop();
            // An index above the stack top means no argument was passed. params then stays empty
            // and every getter returns its default.
            if (top >= index) {
                if (L.isTable(index)) {
                    // lua_next traversal: a nil key starts it, and each next call pops the key and
                    // pushes the following key and value. The pop at the bottom removes only the
                    // value, so the key remains for the next call.
                    L.pushNil();
                    while (L.next(index)) {
                        LuaType key_type = L.type(-2);
                        if (key_type.equals(LuaType.STRING)) {
                            // toString is applied only to string keys, because converting a number
                            // key in place would break the next call.
                            String name = L.toString(-2);
                            LuaType value_type = L.type(-1);

                            switch (value_type) {
                                case BOOLEAN:
                                    Boolean bool_value = L.toBoolean(-1);
                                    params.put(name, bool_value);
                                    break;
                                case NUMBER:
                                    // Lua numbers always arrive as Double; the integer and long
                                    // getters convert them later.
                                    Double number_value = L.toNumber(-1);
                                    params.put(name, number_value);
                                    break;
                                case STRING:
                                    String string_value = L.toString(-1);
                                    params.put(name, string_value);
                                    break;
                                case FUNCTION:
                                    // Creates a registry reference so the function outlives this
                                    // call. The reference stays in the registry until
                                    // CoronaLua.deleteRef is called with it.
                                    Integer function_ref = CoronaLua.newRef(L, -1);
                                    params.put(name, function_ref);
                                    break;
                                default:
                                    break;
                            }
                        }
                        else {
                            lua_utils.print_debug("non string parameter name specified, skipping entry");
                        }

                        L.pop(1);
                    }
                }
                else {
                    lua_utils.print_debug("param must be a lua table");
                }
            }
            else {
                lua_utils.print_debug("no param at specified index: " + index);
            }
        }

        public boolean get_boolean(String key) {
            // A missing key and a non-boolean value both give false, so absence cannot be told
            // apart from an explicit false.
            boolean has_value = false;
            Object param = get_param(key);
            if (param instanceof Boolean) {
                has_value = ((Boolean) param).booleanValue();
            }
            return has_value;
        }

        public Double get_double(String key) {
            Object param = get_param(key);
            return param instanceof Double ? (Double) param : null;
        }

        public Integer get_function_ref(String key) {
            Object function_ref = get_param(key);
            if (function_ref instanceof Integer) {
                return (Integer) function_ref;
            }
            return null;
        }

        public Integer get_integer(String key) {
            Object param = get_param(key);
            // Truncates toward zero, so 3.9 becomes 3 and -2.7 becomes -2. A missing or non-number
            // value gives null.
            return param instanceof Double ? Integer.valueOf(((Double) param).intValue()) : null;
        }

        public Long get_long(String key) {
            Object param = get_param(key);
            return param instanceof Double ? Long.valueOf(((Double) param).longValue()) : null;
        }

        public String get_string(String key) {
            Object param = get_param(key);
            return param instanceof String ? (String) param : null;
        }

        public void print_params() {
            lua_utils.print_map(this.params);
        }
    }

    private static final String TAG = "lua_utils 1.03";

    public static boolean debug_mode = false;

    /**
     * Returns null whenever debug_mode is off, so the result only serves logging. Otherwise each
     * entry is listed on its own line as key => value.
     */
    public static String bundle2string(Bundle bundle) {
        if (!debug_mode) {
            return null;
        }

        if (bundle == null) {
            return null;
        }
        String string = "Bundle {\n";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";\n";
        }
        string += "}";
        return string;
    }

    public static void dispatchEvent(int event_ref, Hashtable<Object, Object> event) {
        dispatchEvent(event_ref, event, false);
    }

    private static void dispatchEvent(final Integer event_ref, final Hashtable<Object, Object> event, final boolean delete_ref) {
        // Lua reserves -1 and -2 as the reference values for nil and for no reference. Neither
        // names a callable listener, so the event is dropped.
        if ( ((event_ref != null) && (event_ref != -1)) && (event_ref != -2)) {
            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                public void executeUsing(CoronaRuntime coronaRuntime) {
                    LuaState L = coronaRuntime.getLuaState();
                    try {
                        lua_utils.pushHashtable(L, event);
                        // Calls the listener stored under event_ref with the table just pushed as
                        // its event, expecting no results.
                        CoronaLua.dispatchEvent(L, event_ref, 0);
                        print_debug("dispatch");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Deleting after the call makes the reference single-use; the public overload
                    // passes false.
                    if (delete_ref) {
                        CoronaLua.deleteRef(L, event_ref);
                    }
                }
            };
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            // Without a current activity the task is never sent, and the event is lost silently.
            if (coronaActivity != null) {
                coronaActivity.getRuntimeTaskDispatcher().send(task);
            }
        }
    }

    private static void print_debug(String text) {
        if (debug_mode) {
            System.out.println(TAG + ": " + text);
        }
    }

    public static void print_hashtable(Hashtable<Object, Object> table) {
        if ((debug_mode) && (table != null)) {
            Iterator mapIt = table.entrySet().iterator();
            while (mapIt.hasNext()) {
                Map.Entry pairs = (Map.Entry)mapIt.next();
                print_debug(pairs.getKey().toString() + ": " + pairs.getValue().toString());
            }
        }
    }

    public static void print_map(Map<String, Object> map) {
        if (debug_mode && (map != null)) {
            Iterator i = map.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry pair = (Map.Entry) i.next();
                print_debug((String) pair.getKey() + ": " + pair.getValue().toString());
            }
        }
    }

    /**
     * Builds a new Lua table from the map and leaves it on top of the stack; a null map gives an
     * empty table. Nested Hashtable values recurse through pushValue.
     */
    public static void pushHashtable(LuaState L, Hashtable<Object, Object> table) {
        if (table == null) {
            L.newTable();
        }
        else {
            L.newTable(0, table.size());
            // Absolute index of the new table. It stays valid while each key and value are pushed
            // above it; setTable pops both and stores the pair.
            int top = L.getTop();
            Iterator mapIt = table.entrySet().iterator();
            while (mapIt.hasNext()) {
                Map.Entry pairs = (Map.Entry)mapIt.next();

                Object keyObject = pairs.getKey();
                pushValue(L, keyObject);

                Object valueObject = pairs.getValue();
                pushValue(L, valueObject);

                L.setTable(top);
            }
        }
    }

    /**
     * Types are checked in order: String, Integer, Long, Double, Boolean, byte[], Hashtable.
     * Anything else, including null, becomes Lua nil, and a nil table value leaves that key
     * absent.
     */
    public static void pushValue(LuaState L, Object valueObject) {
        if (valueObject instanceof String) {
            L.pushString((String)valueObject);
        } else {
            if (valueObject instanceof Integer) {
                L.pushInteger((Integer)valueObject);
            } else {
                if (valueObject instanceof Long) {
                    // A Long is passed as a double, which is exact only up to 2^53 in magnitude.
                    L.pushNumber(((Long)valueObject).doubleValue());
                } else {
                    if (valueObject instanceof Double) {
                        L.pushNumber((Double)valueObject);
                    } else {
                        if (valueObject instanceof Boolean) {
                            L.pushBoolean((Boolean)valueObject);
                        } else {
                            if (valueObject instanceof byte[]) {
                                L.pushString((byte[])valueObject);
                            } else {
                                if (valueObject instanceof Hashtable) {
                                    pushHashtable(L, (Hashtable<Object, Object>) valueObject);
                                }
                                else {
                                    L.pushNil();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void sendRuntimeEvent(final Hashtable<Object, Object> event) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if ((coronaActivity != null) && (event != null)) {
            coronaActivity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
                public void executeUsing(CoronaRuntime runtime) {
                    LuaState L = runtime.getLuaState();
                    // After these three steps the stack holds the Runtime table, its dispatchEvent
                    // function, and Runtime again as the self argument, matching
                    // Runtime:dispatchEvent(event) in Lua.
                    L.getGlobal("Runtime");
                    L.getField(-1, "dispatchEvent");
                    L.pushValue(-2);

                    try {
                        lua_utils.pushHashtable(L, event);
                        // Consumes the function and its two arguments, leaving only the first
                        // Runtime table.
                        L.call(2, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On the normal path this removes that Runtime table, so the stack height
                    // matches what it was before the task.
                    L.pop(1);
                }
            });
        }
    }
}
