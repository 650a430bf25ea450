// Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher (the engine can't be had here).
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

/**
 * Queues tasks for a runtime. The engine runs them later on its Lua thread; this stand-in runs Lua
 * on the main looper, so the tasks are queued there.
 */
public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    private final Handler handler = new Handler(Looper.getMainLooper());

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(final CoronaRuntimeTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.executeUsing(runtime);
            }
        });
    }
}
