package com.cydenia.utils;

import android.content.pm.PackageManager;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * cydeniaLib.packages({"com.a", "com.b"}) returns a table with each given package name as a key,
 * true when that package is installed and false when not. Entries that are not strings are skipped.
 */
public class PackagesFunction implements NamedJavaFunction {
    private static final String TAG = "PackagesFunction";

    public static boolean debug_mode = false;

    private static void print_debug(String text) {
        if (debug_mode) {
            System.out.println(TAG + ": " + text);
        }
    }

    private boolean is_installed(PackageManager pm, String package_name) {
        try {
            pm.getPackageInfo(package_name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String getName() {
        return "packages";
    }

    @Override
    public int invoke(LuaState L) {
        print_debug("packages");

        // A missing or non-table argument raises a Lua error.
        L.checkType(1, LuaType.TABLE);
        PackageManager pm = CoronaEnvironment.getApplicationContext().getPackageManager();

        L.newTable();
        int result = L.getTop();
        L.pushNil();
        while (L.next(1)) {
            if (L.type(-1) == LuaType.STRING) {
                String package_name = L.toString(-1);
                boolean installed = is_installed(pm, package_name);
                print_debug("package " + package_name + " installed: " + installed);
                L.pushString(package_name);
                L.pushBoolean(installed);
                L.setTable(result);
            }
            L.pop(1);
        }
        return 1;
    }
}
