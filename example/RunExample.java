import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android would, on the Lua main file named by -Dlua (example/main.lua by default),
 * runs the main looper until nothing is queued, then pauses, resumes and closes it. No test.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class)
                .putExtra("main", System.getProperty("lua", "example/main.lua"));
        ActivityController<CoronaActivity> app = Robolectric.buildActivity(CoronaActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        app.pause().resume().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
