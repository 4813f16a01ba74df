/*
 * Runs delayed timeouts keyed by a byte id, with one java.util.Timer per id kept in a map.
 * startTimer cancels any timer already under that id, then schedules a TimeoutTask. When the delay
 * ends, the task posts a TimerExpiryTask to the main looper. If the timer cannot be created, the
 * listener's onTimerError is called.
 */
package com.inmobi.media;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler {
    private static final String TAG = "do";
    private static byte initialValue = -1;
    /**
     * Holds one Timer per id, so each id can be cancelled on its own; cancelTimer also removes the
     * entry.
     */
    private HashMap<Byte, Timer> timers = new HashMap<>();
    TimerListener callback;

    class TimeoutTask extends TimerTask {
        final byte timerId;
        final TimerScheduler scheduler;

        TimeoutTask(final TimerScheduler scheduler, final byte timerId) {
            this.scheduler = scheduler;
            this.timerId = timerId;
        }

        @Override
        public final void run() {
            // Runs on the Timer's background thread, so the work is handed on rather than done
            // here.
            postTimeout(this.scheduler, this.timerId);
        }
    }

    public TimerScheduler(TimerListener callbackInstance) {
        this.callback = callbackInstance;
    }

    public final boolean startTimer(byte timerIdentifier, long timeout) {
        // A timer already running under this id is replaced.
        if (this.timers.containsKey(timerIdentifier)) {
            cancelTimer(timerIdentifier);
        }
        try {
            Timer timer = new Timer(TAG);
            this.timers.put(timerIdentifier, timer);
            // The delay is in milliseconds: a timeout of 5000 fires about five seconds later.
            timer.schedule(new TimeoutTask(this, timerIdentifier), timeout);
            return true;
        } catch (OutOfMemoryError e) {
            Logger.log((byte) 1, TAG, "Could not execute timer due to OutOfMemory.");
            this.callback.onTimerError(timerIdentifier);
            return false;
        }
    }

    public final void cancelTimer(byte timerId) {
        Timer timer = this.timers.get(timerId);
        if (timer != null) {
            // Cancelling stops the Timer's thread and drops its task if it has not run yet.
            timer.cancel();
            this.timers.remove(timerId);
        }
    }

    // Hands the expired timer back to the main thread.
    private static void postTimeout(TimerScheduler scheduler, byte timerId) {
        new Handler(Looper.getMainLooper()).post(new TimerExpiryTask(scheduler, timerId));
    }
}
