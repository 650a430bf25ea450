/*
 * Static helpers that read, write or remove single keys, or read or clear all entries, in one of
 * the app's private SharedPreferences files. Every method derives the file name through
 * get_container_name, so a given suffix always addresses the same file and a null suffix selects a
 * shared default. Each public method checks its key and context, catches and logs any exception,
 * and falls back to 0, null or doing nothing, so callers never see a failure directly. Writes use
 * apply, which updates the in-memory values at once and saves to disk in the background.
 */
package com.cydenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class shared_preferences {
    /**
     * Default file suffix, used when callers pass a null suffix.
     */
    private static final String CONTAINER_NAME = "PREFERENCES";
    private static final String TAG = "shared_preferences 1.01";

    /**
     * When true, print_debug writes each step, including the keys and values being saved, to
     * standard output.
     */
    public static boolean debug_mode = false;

    /**
     * Does nothing if context is null; the suffix picks the file as in get_container_name.
     */
    public static void clear_all(Context context, String container_name_suffix) {
        print_debug("clear_all");

        if (context != null) {
            try {
                String container_name = get_container_name(context, container_name_suffix);
                if (container_name != null) {
                    print_debug("clear_all from container: " + container_name);
                    // MODE_PRIVATE keeps the file readable only by this app.
                    SharedPreferences container = context.getSharedPreferences(container_name, Context.MODE_PRIVATE);
                    if (container != null) {
                        // Removes every key of this one file only; files for other suffixes are
                        // untouched.
                        container.edit().clear().apply();
                    }
                    else {
                        print_debug("container not found");
                    }
                }
                else {
                    print_debug("no container");
                }
            }
            catch (Exception e) {
                print_debug("Exception clear_all");
                e.printStackTrace();
            }
        }
        else {
            print_debug("no context");
        }
    }

    public static Map<String, ?> get_all(Context context, String container_name_suffix) {
        print_debug("get_all");

        if (context != null) {
            try {
                String container_name = get_container_name(context, container_name_suffix);
                if (container_name != null) {
                    print_debug("get_all from container: " + container_name);
                    SharedPreferences container = context.getSharedPreferences(container_name, Context.MODE_PRIVATE);
                    if (container != null) {
                        // Returns the framework's map of all entries. On any failure the method
                        // returns null, not an empty map.
                        return container.getAll();
                    }
                    else {
                        print_debug("container not found");
                    }
                }
                else {
                    print_debug("no container");
                }
            }
            catch (Exception e) {
                print_debug("Exception get_all");
                e.printStackTrace();
            }
        }
        else {
            print_debug("no context");
        }
        return null;
    }

    /**
     * Example: for package com.example.game, a null suffix gives com.example.game.PREFERENCES and
     * the suffix scores gives com.example.game.scores. Returns null only for a null context.
     */
    private static String get_container_name(Context context, String container_name_suffix) {
        print_debug("get_container_name");

        if (context != null) {
            String container_name = "";
            String context_package = context.getPackageName();
            if (container_name_suffix == null) {
                print_debug("use default container");
                container_name = context_package + "." + CONTAINER_NAME;
            }
            else {
                container_name = context_package + "." + container_name_suffix;
            }
            return container_name;
        }
        else {
            print_debug("no context");
        }
        return null;
    }

    private static void print_debug(String text) {
        if (debug_mode) {
            System.out.println(TAG + ": " + text);
        }
    }

    public static int read_integer(Context context, String key, String container_name_suffix) {
        print_debug("read_integer: " + key);

        // A null key returns 0 without touching storage, the same result as a missing key.
        if (key == null) {
            print_debug("missing key");
            return 0;
        }

        if (context != null) {
            try {
                String container_name = get_container_name(context, container_name_suffix);
                if (container_name != null) {
                    print_debug("read_integer from container: " + container_name);
                    SharedPreferences container = context.getSharedPreferences(container_name, Context.MODE_PRIVATE);
                    if (container != null) {
                        // Gives 0 when the key is absent, so a stored 0 and a missing key look the
                        // same. A value of another type under the key throws ClassCastException,
                        // which the catch turns into 0.
                        return container.getInt(key, 0);
                    }
                    else {
                        print_debug("container not found");
                    }
                }
                else {
                    print_debug("no container");
                }
            }
            catch (Exception e) {
                print_debug("Exception read_string");
                e.printStackTrace();
            }
        }
        else {
            print_debug("no context");
        }
        return 0;
    }

    public static String read_string(Context context, String key, String container_name_suffix) {
        print_debug("read_string: " + key);

        // A null key gives null, the same result as a missing key.
        if (key == null) {
            print_debug("missing key");
            return null;
        }

        if (context != null) {
            try {
                String container_name = get_container_name(context, container_name_suffix);
                if (container_name != null) {
                    print_debug("read_string from container: " + container_name);
                    SharedPreferences container = context.getSharedPreferences(container_name, Context.MODE_PRIVATE);
                    if (container != null) {
                        // Null when the key is absent. A non-string value under the key throws
                        // ClassCastException, which is caught below, so the method still returns
                        // null.
                        return container.getString(key, null);
                    }
                    else {
                        print_debug("container not found");
                    }
                }
                else {
                    print_debug("no container");
                }
            }
            catch (Exception e) {
                print_debug("Exception read_string");
                e.printStackTrace();
            }
        }
        else {
            print_debug("no context");
        }
        return null;
    }

    public static void remove_key(Context context, String key, String container_name_suffix) {
        print_debug("remove_key: " + key);

        if (key == null) {
            print_debug("missing key");
            return;
        }

        if (context != null) {
            try {
                String container_name = get_container_name(context, container_name_suffix);
                if (container_name != null) {
                    print_debug("remove_key from container: " + container_name);
                    SharedPreferences container = context.getSharedPreferences(container_name, Context.MODE_PRIVATE);
                    if (container != null) {
                        // Removing a key that does not exist changes nothing; the edit is applied
                        // asynchronously.
                        container.edit().remove(key).apply();
                    }
                    else {
                        print_debug("container not found");
                    }
                }
                else {
                    print_debug("no container");
                }
            }
            catch (Exception e) {
                print_debug("Exception remove_key");
                e.printStackTrace();
            }
        }
        else {
            print_debug("no context");
        }
    }

    public static void save_integer(Context context, String key, Integer value, String container_name_suffix) {
        print_debug("save_integer");

        if (key == null) {
            print_debug("missing key");
            return;
        }

        if (context != null) {
            try {
                // A null value is ignored rather than removing the key, so the earlier value
                // stays; use remove_key to delete.
                if (value != null) {
                    print_debug("save_integer: " + key + " - " + value);
                    String container_name = get_container_name(context, container_name_suffix);
                    if (container_name != null) {
                        print_debug("save_integer to container: " + container_name);
                        SharedPreferences container = context.getSharedPreferences(container_name, Context.MODE_PRIVATE);
                        if (container != null) {
                            // putInt overwrites any earlier value under this key, whatever its
                            // type.
                            container.edit().putInt(key, value).apply();
                        }
                        else {
                            print_debug("container not found");
                        }
                    }
                    else {
                        print_debug("no container");
                    }
                }
                else {
                    print_debug("null value");
                }
            }
            catch (Exception e) {
                print_debug("Exception save_integer");
                e.printStackTrace();
            }
        }
        else {
            print_debug("no context");
        }
    }

    public static void save_string(Context context, String key, String value, String container_name_suffix) {
        print_debug("save_string");

        if (key == null) {
            print_debug("missing key");
            return;
        }

        if (context != null) {
            try {
                // Same rule as save_integer: a null value leaves any stored string unchanged.
                if (value != null) {
                    print_debug("save_string: " + key + " - " + value);
                    String container_name = get_container_name(context, container_name_suffix);
                    if (container_name != null) {
                        print_debug("save_string to container: " + container_name);
                        SharedPreferences container = context.getSharedPreferences(container_name, Context.MODE_PRIVATE);
                        if (container != null) {
                            // apply returns at once, and a read_string right after sees the new
                            // value, because the in-memory copy is updated first.
                            container.edit().putString(key, value).apply();
                        }
                        else {
                            print_debug("container not found");
                        }
                    }
                    else {
                        print_debug("no container");
                    }
                }
                else {
                    print_debug("null value");
                }
            }
            catch (Exception e) {
                print_debug("Exception save_string");
                e.printStackTrace();
            }
        }
        else {
            print_debug("no context");
        }
    }
}
