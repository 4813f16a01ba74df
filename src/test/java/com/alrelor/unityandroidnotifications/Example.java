/*
 * Walks through the whole program once under Robolectric, printing what happens instead of
 * asserting it. It launches UnityPlayerActivity and presses the start-up dialog's button, then
 * schedules notifications through UnityNotificationManager's static methods using
 * UnityNotificationManagerTest.json. It fires each alarm, prints every posted notification, and
 * cancels them one at a time and then all at once. Last, it starts a TimerScheduler timer. Alarms
 * and notifications are read from shadows of the system services, and the main looper is idled by
 * hand because the work posted to it does not run on its own.
 */
package com.alrelor.unityandroidnotifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.inmobi.media.TimerListener;
import com.inmobi.media.TimerScheduler;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

// The example: Robolectric plays the Android host, this class plays the game's scripts.
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // 1. The launcher activity starts and shows the start-up dialog.
        Context activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // getLatestDialog returns the dialog shown most recently in this test, and the cast
        // expects it to be an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The cast expects the dialog's title to have been set as a custom TextView; a dialog
        // without one would fail here.
        System.out.println("dialog title: " + ((TextView) shadowOf(dialog).getCustomTitleView()).getText());
        System.out.println("dialog message: " + message.getText());
        System.out.println("links clickable: " + message.getMovementMethod() + ", cancelable: " + shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, so idling it lets isShowing report
        // the state after the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog showing after its button: " + dialog.isShowing());

        // 2. A game script schedules two notifications, then one with a key missing.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // json(1, true, 0) asks for id 1 with exact timing; the tests expect the call to return
        // that same id.
        System.out.println("scheduled exact: " + UnityNotificationManager.scheduleNotification(UnityNotificationManagerTest.json(1, true, 0)));
        // A cancelsNotificationId of 1 means that when this one is delivered, notification 1 is
        // removed, as deliveryPostsNotificationAndCancelsTheOther asserts for ids 7 and 8.
        System.out.println("scheduled inexact, cancels 1: " + UnityNotificationManager.scheduleNotification(UnityNotificationManagerTest.json(2, false, 1)));
        JSONObject missing = new JSONObject(UnityNotificationManagerTest.json(3, true, 0));
        missing.remove("title");
        // Prints the result when the title key is absent; for a missing sound key the tests expect
        // -1 and no alarm.
        System.out.println("scheduled without title: " + UnityNotificationManager.scheduleNotification(missing.toString()));
        // The PendingIntent's request code is the notification id, so each line pairs an id with
        // its trigger time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            System.out.println("alarm " + shadowOf(alarm.operation).getRequestCode() + " at " + alarm.triggerAtTime);

        // 3. The alarms fire, one by one.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // fireAlarm sends the alarm's PendingIntent, and the idle that follows lets the
            // broadcast receiver run and post the notification.
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            // getAllNotifications lists everything currently shown, so a notification that has not
            // been cancelled is printed again after each later alarm.
            for (Notification n : shown.getAllNotifications()) {
                // getSavedIntent unwraps the Intent that tapping the notification would start.
                Intent launch = shadowOf(n.contentIntent).getSavedIntent();
                System.out.println("posted: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)
                        + " / ticker " + n.tickerText + " / colour " + Integer.toHexString(n.color) + " / group " + n.getGroup()
                        + " / small icon " + activity.getResources().getResourceEntryName(n.getSmallIcon().getResId())
                        + " / opens " + launch.getComponent().getClassName() + " with " + launch.getStringExtra("notificationData"));
            }
        }

        // 4. Cancel one, then all.
        UnityNotificationManager.scheduleNotification(UnityNotificationManagerTest.json(3, true, 0));
        // The tests expect this call to remove both the pending alarm and any shown notification
        // for id 2.
        UnityNotificationManager.cancelNotification(2);
        System.out.println("after cancelNotification(2): alarms " + alarms.getScheduledAlarms().size() + ", notifications " + shown.size());
        UnityNotificationManager.cancelAllNotifications();
        System.out.println("after cancelAllNotifications(): alarms " + alarms.getScheduledAlarms().size() + ", notifications " + shown.size());

        // 5. The ad SDK's timer.
        TimerScheduler timers = new TimerScheduler(new TimerListener() {
            public void onTimerError(byte timerId) { System.out.println("timer " + timerId + " failed"); }
            public void onTimerExpired(byte timerId) {
                // Comparing myLooper with the main looper shows which thread delivered the expiry.
                System.out.println("timer " + timerId + " expired on the main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        // Prints startTimer's boolean result for timer id 5.
        System.out.println("timer 5 started: " + timers.startTimer((byte) 5, 100));
        // The sleep lets the timer's delay pass on its own thread, and the idle then runs the
        // expiry task posted to the main looper, which cancels the id and calls onTimerExpired;
        // without the idle nothing would print.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
