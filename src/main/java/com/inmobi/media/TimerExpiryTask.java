package com.inmobi.media;

// Runs on the main thread once a timer's delay has passed.
final class TimerExpiryTask implements Runnable {
    private final TimerScheduler scheduler;
    private final byte timerId;

    TimerExpiryTask(TimerScheduler scheduler, byte timerId) {
        this.scheduler = scheduler;
        this.timerId = timerId;
    }

    @Override
    public void run() {
        // Ends the id's Timer thread, so the id no longer counts as running.
        scheduler.cancelTimer(timerId);
        scheduler.callback.onTimerExpired(timerId);
    }
}
