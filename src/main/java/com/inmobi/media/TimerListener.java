package com.inmobi.media;

/**
 * Handed in by the caller of {@link TimerScheduler}; both calls are made with the timer's id.
 */
public interface TimerListener {
    void onTimerError(byte timerId);

    void onTimerExpired(byte timerId);
}
