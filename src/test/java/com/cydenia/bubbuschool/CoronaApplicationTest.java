/*
 * Checks under Robolectric that the manifest's application class and package are in use, and that
 * a started CoronaActivity exposes cydeniaLib.packages to Lua. Each test starts a runtime on an
 * empty main file, so only the harness's event listeners run before the checks.
 */
package com.cydenia.bubbuschool;

import static com.cydenia.utils.lua_harness.lua;
import static com.cydenia.utils.lua_harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydenia.utils.lua_harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoronaApplicationTest {
    @Test
    public void starts_from_the_manifest_and_adds_cydeniaLib_on_load() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CoronaApplication);
        assertEquals("com.cydenia.bubbuschool", RuntimeEnvironment.getApplication().getPackageName());

        start("");
        // top() is read between runtime tasks, so zero means neither the library load nor the
        // lua() call left a value on the Lua stack.
        assertEquals("function", lua("return type(cydeniaLib.packages)"));
        assertEquals(0, lua_harness.top());
    }

    @Test
    public void packages_tells_which_are_installed() {
        start("");
        // The app's own package counts as installed under Robolectric and the made-up one does
        // not, while the number 7 is skipped without an error.
        assertEquals("true false", lua("local installed = cydeniaLib.packages({'com.cydenia.bubbuschool', 'com.not.there', 7})\n"
                + "return tostring(installed['com.cydenia.bubbuschool']) .. ' ' .. tostring(installed['com.not.there'])"));
    }

    @Test
    public void packages_raises_a_lua_error_for_a_string() {
        start("");
        // A string argument fails the table check, so pcall returns false first; lua() keeps only
        // that first result.
        assertEquals("false", lua("return pcall(cydeniaLib.packages, 'com.cydenia.bubbuschool')"));
    }
}
