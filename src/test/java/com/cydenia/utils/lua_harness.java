package com.cydenia.utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Runs Lua code the way a Corona app does: CoronaActivity started on a main file, with Runtime
 * listeners that keep every event of the plugins as one line of its sorted fields.
 */
public class lua_harness {
    private static final String EVENT_LOG =
            "events = {}\n"
            + "for _, name in ipairs({'InMobiEvent', 'SuperawesomeEvent', 'UnityAdsEvent', 'lib_ads_event'}) do\n"
            + "  Runtime:addEventListener(name, function(event)\n"
            + "    local fields = {}\n"
            + "    for key, value in pairs(event) do fields[#fields + 1] = key .. '=' .. tostring(value) end\n"
            + "    table.sort(fields)\n"
            + "    events[#events + 1] = table.concat(fields, ' ')\n"
            + "  end)\n"
            + "end\n";

    /** The activity of the last start, whose runtime keeps running Lua after it is destroyed. */
    public static CoronaActivity activity;

    public static ActivityController<CoronaActivity> start(String main_lua) {
        try {
            File main_file = File.createTempFile("main", ".lua");
            main_file.deleteOnExit();
            Files.write(main_file.toPath(), (EVENT_LOG + main_lua).getBytes("UTF-8"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class);
            ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class, intent.putExtra("main", main_file.getPath())).setup();
            activity = controller.get();
            idle();
            return controller;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the code on the runtime's Lua state and returns tostring of what it returns. */
    public static String lua(final String code) {
        final String[] result = new String[1];
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                L.getGlobal("tostring");
                L.load(code, "=test");
                L.call(0, 1);
                L.call(1, 1);
                result[0] = L.toString(-1);
                L.pop(1);
            }
        });
        idle();
        return result[0];
    }

    /** The number of values on the runtime's Lua stack between tasks. */
    public static int top() {
        final int[] top = new int[1];
        activity.getRuntimeTaskDispatcher().send(runtime -> top[0] = runtime.getLuaState().getTop());
        idle();
        return top[0];
    }

    /** The events received since the last call, one line each. */
    public static String events() {
        return lua("local lines = table.concat(events, '\\n') events = {} return lines");
    }
}
