package com.cydenia.utils;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends plugin events to the game's Lua code as Runtime events.
 */
public class BL_Events {
    private static final String TAG = "BL_Events";

    public static boolean debug_mode = false;

    private static void print_debug(String text) {
        if (debug_mode) {
            System.out.println(TAG + ": " + text);
        }
    }

    /**
     * Queues Runtime:dispatchEvent(event) with the event's entries and "name" set to event_name.
     */
    public static void sendRuntimeEvent(String event_name, Map<String, String> event) {
        print_debug("sendRuntimeEvent: " + event_name);

        Hashtable<Object, Object> runtime_event = new Hashtable<Object, Object>(event);
        runtime_event.put("name", event_name);
        lua_utils.sendRuntimeEvent(runtime_event);
    }
}
