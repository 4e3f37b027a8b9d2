package app.ads.core.util.task;

import android.util.Log;

public abstract class SafeRunnable implements Runnable {
    @Override
    public final void run() {
        // Only Exception is caught; an Error still propagates to the thread.
        try {
            safeRun();
        } catch (Exception e) {
            // A failing task must not take down the thread it was posted to.
            Log.e("SafeRunnable", "task failed", e);
        }
    }

    public abstract void safeRun();
}
