/*
 * Tests TimerScheduler with a listener that records each callback as text and notes whether the
 * expiry ran on the main looper.
 */
package com.inmobi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerSchedulerTest {
    /**
     * Callbacks are appended in the order they arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private final TimerScheduler scheduler = new TimerScheduler(new TimerListener() {
        @Override
        public void onTimerError(byte timerId) {
            heard.add("error " + timerId);
        }

        @Override
        public void onTimerExpired(byte timerId) {
            heard.add("expired " + timerId + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }
    });

    /**
     * The sleep lets a timer's delay pass on its own thread, and the idle runs the expiry task it
     * posted to the main looper.
     */
    private void waitOnMainLooper(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expiryReachesListenerOnMainThread() throws Exception {
        assertTrue(scheduler.startTimer((byte) 1, 50));
        waitOnMainLooper(300);
        assertEquals(List.of("expired 1 on main"), heard);
    }

    @Test
    public void restartReplacesAndCancelStops() throws Exception {
        scheduler.startTimer((byte) 1, 50);
        // Restarting id 1 with 400 replaces the 50 timer, so nothing has fired by 200.
        scheduler.startTimer((byte) 1, 400);
        scheduler.startTimer((byte) 2, 50);
        scheduler.cancelTimer((byte) 2);
        // Cancelling an id that was never started must not produce an error callback.
        scheduler.cancelTimer((byte) 3);
        waitOnMainLooper(200);
        assertEquals(List.of(), heard);
        // 600 in total passes 400, so only the restarted id 1 expires.
        waitOnMainLooper(400);
        assertEquals(List.of("expired 1 on main"), heard);
    }
}
