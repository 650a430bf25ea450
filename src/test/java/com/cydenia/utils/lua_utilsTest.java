/*
 * Drives lua_utils from Java against a live Corona runtime and reads the results back through
 * lua(). The field initializer starts a new activity for each test, because JUnit builds one
 * instance per test, with Lua globals that record 'custom' Runtime events, a kept value and
 * listener calls. Java calls made outside a runtime task are followed by idle(), so queued
 * dispatches run on the main looper before Lua is read. debug_mode is static, so the @After method
 * turns it off again for later tests.
 */
package com.cydenia.utils;

import static com.cydenia.utils.lua_harness.idle;
import static com.cydenia.utils.lua_harness.lua;
import static com.cydenia.utils.lua_harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class lua_utilsTest {
    /**
     * listener logs each call as the event name followed by its value, so an event named answer
     * with value 1 is logged as "answer1".
     */
    private ActivityController<CoronaActivity> app = start(
            "Runtime:addEventListener('custom', function(event) received = event end)\n"
            + "function keep(value) kept = value end\n"
            + "calls = {}\n"
            + "function listener(event) calls[#calls + 1] = event.name .. event.value end\n");

    /** What a plugin function of the test read from its params table, as text. */
    private String read;

    /** A plugin function, as a Java caller writes one: it reads its params and answers its listener twice. */
    private final NamedJavaFunction read_params = new NamedJavaFunction() {
        public String getName() {
            return "read_params";
        }

        // Index 2 is never passed by the Lua caller, so every getter on missing must give null.
        // For the call below, count -3.9 reads as -3 through both the integer and the long getter,
        // so it is cut toward zero, not floored. The string getter gives null for a number and for
        // a table. get_double("1") is null because the key [1] is the integer 1, not the string
        // "1".
        public int invoke(LuaState L) {
            lua_utils.lua_params params = new lua_utils.lua_params(L, 1);
            lua_utils.lua_params missing = new lua_utils.lua_params(L, 2);
            read = params.get_boolean("flag") + " " + params.get_double("count") + " " + params.get_integer("count") + " "
                    + params.get_long("count") + " " + params.get_string("text") + " " + params.get_string("count") + " "
                    + params.get_string("table") + " " + params.get_double("1") + " " + missing.get_string("text");
            Integer listener_ref = params.get_function_ref("listener");
            if (listener_ref != null) {
                // One listener is dispatched twice, so its function reference must stay valid
                // after the first dispatch, and the test expects "answer1 answer1".
                lua_utils.lua_listener listener = new lua_utils.lua_listener(listener_ref, "answer");
                listener.add_event_param("value", 1);
                listener.dispatch();
                listener.dispatch();
            }
            return 0;
        }
    };

    @After
    public void debug_off() {
        lua_utils.debug_mode = false;
    }

    /**
     * Pairs the arguments as key then value; an odd count throws ArrayIndexOutOfBoundsException at
     * the last key.
     */
    private static Hashtable<Object, Object> table(Object... entries) {
        Hashtable<Object, Object> table = new Hashtable<Object, Object>();
        for (int i = 0; i < entries.length; i += 2) {
            table.put(entries[i], entries[i + 1]);
        }
        return table;
    }

    @Test
    public void sendRuntimeEvent_gives_Runtime_listeners_a_lua_table() {
        // The nested Hashtable reaches the listener as a nested Lua table, so received.inner.level
        // reads 3.
        lua_utils.sendRuntimeEvent(table("name", "custom", "inner", table("level", 3)));
        idle();
        assertEquals("3", lua("return received.inner.level"));
        // Zero here means dispatching the event left nothing on the Lua stack.
        assertEquals(0, lua_harness.top());

        lua("received = nil");
        // Neither a null event nor an event sent after the activity is destroyed may reach the
        // listener, so received stays nil. lua() still works afterwards because the harness keeps
        // the destroyed activity, whose runtime goes on running Lua.
        lua_utils.sendRuntimeEvent(null);
        app.pause().stop().destroy();
        lua_utils.sendRuntimeEvent(table("name", "custom"));
        idle();
        assertEquals("nil", lua("return received"));
    }

    @Test
    public void pushHashtable_and_pushValue_make_lua_values_and_push_one_each() {
        final int[] pushed = new int[1];
        lua_harness.activity.getRuntimeTaskDispatcher().send(runtime -> {
            LuaState L = runtime.getLuaState();
            L.getGlobal("keep");
            // One entry of each value kind is given; the expected string shows that the bytes
            // arrive as the Lua string "raw" and that the plain Object arrives as nil.
            lua_utils.pushHashtable(L, table("string", "text", "integer", 7, "long", 42L, "double", 1.5, "boolean", true,
                    "bytes", "raw".getBytes(), "table", table("inner", "value"), "other", new Object()));
            L.call(1, 0);
            int top = L.getTop();
            // An unknown object and a null table still push one value each, so the stack grows by
            // exactly 2, and those two values are popped again.
            lua_utils.pushValue(L, new Object());
            lua_utils.pushHashtable(L, null);
            pushed[0] = L.getTop() - top;
            L.pop(2);
        });
        idle();
        assertEquals(2, pushed[0]);
        assertEquals("text 7 42 1.5 true raw value nil", lua("return table.concat({kept.string, kept.integer, kept.long, kept.double,"
                + " tostring(kept.boolean), kept.bytes, kept.table.inner, tostring(kept.other)}, ' ')"));
    }

    @Test
    public void lua_params_reads_a_table_and_lua_listener_answers_its_function() {
        lua_harness.activity.getRuntimeTaskDispatcher().send(runtime -> {
            runtime.getLuaState().register("test", new NamedJavaFunction[] {read_params});
            runtime.getLuaState().pop(1);
        });
        lua("test.read_params({flag = true, count = -3.9, text = 'x', table = {}, [1] = 5, listener = listener})");
        assertEquals("true -3.9 -3 -3 x null null null null", read);
        assertEquals("answer1 answer1", lua("return table.concat(calls, ' ')"));

        // With a string in place of a table, get_boolean gives false and every other getter gives
        // null, and no listener reference is found, so calls gets no new entries.
        lua("test.read_params('not a table')");
        assertEquals("false null null null null null null null null", read);
    }

    @Test
    public void dispatchEvent_drops_references_minus_one_and_minus_two() {
        lua_utils.dispatchEvent(-1, table("name", "x"));
        lua_utils.dispatchEvent(-2, table("name", "x"));
        // The looper is idle without an idle() call, so neither reference queued any work.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void debug_output_only_in_debug_mode() {
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("map_key", 1);
        // System.out is swapped for a buffer and restored in finally, so a failed assertion cannot
        // leave output captured for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // With debug_mode off, bundle2string returns null and both print methods write
            // nothing.
            assertNull(lua_utils.bundle2string(bundle));
            lua_utils.print_hashtable(table("table_key", 2));
            lua_utils.print_map(map);
            assertEquals("", printed.toString());

            lua_utils.debug_mode = true;
            assertEquals("Bundle {\n key => value;\n}", lua_utils.bundle2string(bundle));
            lua_utils.print_hashtable(table("table_key", 2));
            lua_utils.print_map(map);
        } finally {
            System.setOut(out);
        }
        // Each printed line carries the lua_utils tag and then the entry as key: value; the Bundle
        // text is returned, not printed.
        assertEquals("lua_utils 1.03: table_key: 2\nlua_utils 1.03: map_key: 1\n", printed.toString());
    }
}
