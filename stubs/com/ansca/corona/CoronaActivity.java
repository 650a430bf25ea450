// Stand-in for the Corona engine's CoronaActivity (the engine can't be had here). It does the
// engine's part for this app: it makes the runtime, tells the runtime listeners of each step and runs
// the app's Lua main file, given as the path in the intent extra "main" (none when absent).
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class CoronaActivity extends Activity {
    private CoronaRuntime runtime;

    private CoronaRuntimeTaskDispatcher dispatcher;

    private FrameLayout overlay_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlay_view = new FrameLayout(this);
        setContentView(overlay_view);

        CoronaEnvironment.application_context = getApplicationContext();
        CoronaEnvironment.activity = this;
        runtime = new CoronaRuntime();
        dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        for (CoronaRuntimeListener listener : listeners()) {
            listener.onLoaded(runtime);
        }

        String main_file = getIntent().getStringExtra("main");
        if (main_file != null) {
            try {
                runtime.getLuaState().load(new String(Files.readAllBytes(Paths.get(main_file)), StandardCharsets.UTF_8), "@" + main_file);
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read " + main_file, e);
            }
            runtime.getLuaState().call(0, 0);
        }

        for (CoronaRuntimeListener listener : listeners()) {
            listener.onStarted(runtime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (CoronaRuntimeListener listener : listeners()) {
            listener.onSuspended(runtime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (CoronaRuntimeListener listener : listeners()) {
            listener.onResumed(runtime);
        }
    }

    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : listeners()) {
            listener.onExiting(runtime);
        }
        CoronaEnvironment.activity = null;
        super.onDestroy();
    }

    /** A copy, as plugins required during a step add listeners of their own. */
    private ArrayList<CoronaRuntimeListener> listeners() {
        return new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.listeners);
    }

    public FrameLayout getOverlayView() {
        return overlay_view;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }
}
