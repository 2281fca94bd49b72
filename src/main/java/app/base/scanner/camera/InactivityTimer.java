/*
 * Keeps one pending call to activity.finish on a single daemon thread. The constructor starts the
 * first countdown, and onActivity cancels and reschedules it. shutdown cancels it and stops the
 * executor, after which onActivity schedules nothing.
 */
package app.base.scanner.camera;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanner after five minutes without a scan, so the camera is not left running.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final Activity activity;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "InactivityTimer");
        // As a daemon, a waiting timer does not keep the process from exiting.
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Restarts the countdown. */
    public synchronized void onActivity() {
        cancel();
        if (!executor.isShutdown()) {
            // finish runs on the timer thread when the delay passes.
            inactivityFuture = executor.schedule(activity::finish, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (inactivityFuture != null) {
            // cancel(true) also interrupts the task if it has already started.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }

    public synchronized void shutdown() {
        cancel();
        executor.shutdownNow();
    }
}
