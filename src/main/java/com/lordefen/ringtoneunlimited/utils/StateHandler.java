/*
 * Holds runnables while no activity is attached and runs them in arrival order on resume; while an
 * activity is attached, run executes them at once. All three methods lock the same instance, so
 * run never overlaps with a resume drain.
 */
package com.lordefen.ringtoneunlimited.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateHandler {

    private Activity activity;
    private final List<Runnable> messageQueueBuffer = Collections
            .synchronizedList(new ArrayList<Runnable>());

    public final synchronized void resume(Activity target) {
        // Set before draining, so a runnable that calls run during the drain executes at once and
        // is not queued again.
        activity = target;
        while (messageQueueBuffer.size() > 0) {
            Runnable r = messageQueueBuffer.get(0);
            messageQueueBuffer.remove(0);
            r.run();
        }
    }

    public final synchronized void pause() {
        activity = null;
    }

    public final synchronized void run(Runnable runnable) {
        if (activity == null) {
            messageQueueBuffer.add(runnable);
        } else {
            runnable.run();
        }
    }
}
