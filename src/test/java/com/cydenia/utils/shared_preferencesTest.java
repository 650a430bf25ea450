/*
 * Checks the static shared_preferences helpers against Robolectric's SharedPreferences. A null
 * container name selects the file named after the package with .PREFERENCES, and any other name is
 * a separate file whose keys stay apart. The second test covers null keys and null values, which
 * the test expects to be ignored, and reading a key that holds another type, which yields 0.
 */
package com.cydenia.utils;

import static com.cydenia.utils.shared_preferences.clear_all;
import static com.cydenia.utils.shared_preferences.get_all;
import static com.cydenia.utils.shared_preferences.read_integer;
import static com.cydenia.utils.shared_preferences.read_string;
import static com.cydenia.utils.shared_preferences.remove_key;
import static com.cydenia.utils.shared_preferences.save_integer;
import static com.cydenia.utils.shared_preferences.save_string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class shared_preferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saves_reads_removes_and_clears_in_containers_that_stay_apart() {
        save_integer(context, "score", 5, null);
        save_string(context, "player", "ana", null);
        save_string(context, "player", "bob", "level");
        assertEquals(5, read_integer(context, "score", null));
        assertEquals("ana", read_string(context, "player", null));
        // Reading the file directly shows that the null container is
        // com.cydenia.bubbuschool.PREFERENCES, opened in private mode.
        assertEquals("ana", context.getSharedPreferences("com.cydenia.bubbuschool.PREFERENCES", Context.MODE_PRIVATE).getString("player", null));
        assertEquals(Collections.singletonMap("player", "bob"), get_all(context, "level"));

        remove_key(context, "score", null);
        // A removed integer reads as 0, the same as a key that was never saved.
        assertEquals(0, read_integer(context, "score", null));
        clear_all(context, null);
        assertTrue(get_all(context, null).isEmpty());
        // clear_all on the null container leaves the "level" container untouched.
        assertEquals("bob", read_string(context, "player", "level"));
    }

    @Test
    public void ignores_null_keys_and_values_and_reads_another_type_as_zero() {
        save_string(context, "player", "ana", null);
        save_string(context, "player", null, null);
        save_integer(context, "player", null, null);
        save_integer(context, null, 1, null);
        assertEquals("ana", read_string(context, "player", null));
        // "player" holds a string, and the test expects read_integer to give 0 for it rather than
        // throw.
        assertEquals(0, read_integer(context, "player", null));
        assertNull(read_string(context, null, null));
        // Only the first saved entry exists, so none of the calls with null added or overwrote a
        // key.
        assertEquals(1, get_all(context, null).size());
    }
}
