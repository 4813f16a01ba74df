/*
 * Tests UnityNotificationManager's static API against Robolectric's alarm and notification
 * shadows. Scheduling returns the id and sets one broadcast alarm per request, and a request
 * missing a key returns -1 and sets nothing. Firing the alarms posts notifications built from the
 * JSON fields, and the cancel calls clear both pending alarms and shown notifications. Before each
 * test a fresh launcher activity is started, and deliverAll stands in for time passing.
 */
package com.alrelor.unityandroidnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationManagerTest {
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    /**
     * Builds a request due 60 seconds from now, with requestCode set to id and every text field
     * suffixed with the id so that posted notifications can be told apart; cancelsId goes into
     * cancelsNotificationId.
     */
    static String json(int id, boolean exact, int cancelsId) throws Exception {
        return new JSONObject().put("secondsFromNow", 60).put("requestCode", id).put("title", "Title " + id)
                .put("subtitle", "Text " + id).put("tickerText", "Ticker " + id).put("extraData", "data " + id)
                .put("isGroupSummary", true).put("groupKey", "group").put("smallIcon", "notify_icon_small")
                .put("largeIcon", "notify_icon_large").put("color", 0xFF00FF00).put("cancelsNotificationId", cancelsId)
                .put("useExactTiming", exact).put("soundUri", "").put("vibrate", true).put("sound", false).toString();
    }

    @Before
    public void startGame() {
        // Starting the activity runs onCreate, which makes it UnityPlayer.currentActivity.
        Context activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fires every scheduled alarm and then idles once, so all the broadcast receivers queued on
     * the main looper run together.
     */
    private void deliverAll() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleSetsExactOrInexactAlarmAndReturnsId() throws Exception {
        // before is taken ahead of scheduling to bound the trigger time. For example, with before
        // = 1000 and scheduling at 1003, a trigger of 61003 falls in [61000, now + 60000].
        long before = System.currentTimeMillis();
        assertEquals(7, UnityNotificationManager.scheduleNotification(json(7, true, 0)));
        assertEquals(8, UnityNotificationManager.scheduleNotification(json(8, false, 0)));

        // Exact and inexact requests each add exactly one alarm.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Takes the first listed alarm as the exact one; the request-code check below confirms
        // that it is id 7.
        ShadowAlarmManager.ScheduledAlarm exact = alarms.getScheduledAlarms().get(0);
        // RTC is wall-clock time without a wakeup.
        assertEquals(AlarmManager.RTC, exact.type);
        assertTrue(exact.triggerAtTime >= before + 60000 && exact.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals(7, shadowOf(exact.operation).getRequestCode());
        // The PendingIntent must be a broadcast, so delivery goes through a receiver rather than
        // an activity.
        assertTrue(shadowOf(exact.operation).isBroadcast());
    }

    @Test
    public void scheduleWithMissingKeyReturnsMinusOne() throws Exception {
        JSONObject details = new JSONObject(json(7, true, 0));
        // Removing a single key is enough to make scheduling return -1 and leave no alarm.
        details.remove("sound");
        assertEquals(-1, UnityNotificationManager.scheduleNotification(details.toString()));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void deliveryPostsNotificationAndCancelsTheOther() throws Exception {
        UnityNotificationManager.scheduleNotification(json(7, true, 0));
        // Notification 7 is delivered first, so it is already showing when 8 arrives with
        // cancelsNotificationId 7.
        deliverAll();
        UnityNotificationManager.scheduleNotification(json(8, false, 7));
        // Delivery must still post the notification and point its tap at UnityPlayerActivity when
        // no activity is current.
        UnityPlayer.currentActivity = null; // the game is not running when the alarm fires
        deliverAll();

        assertNull(notifications.getNotification(7));
        Notification posted = notifications.getNotification(8);
        assertEquals("Title 8", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text 8", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker 8", posted.tickerText);
        assertEquals(0xFF00FF00, posted.color);
        assertEquals("group", posted.getGroup());
        // isGroupSummary true must set FLAG_GROUP_SUMMARY.
        assertTrue((posted.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // The smallIcon name is resolved to the drawable resource of the same name.
        assertEquals(R.drawable.notify_icon_small, posted.getSmallIcon().getResId());
        assertTrue(posted.getLargeIcon() != null);
        // vibrate true with sound false must give exactly DEFAULT_VIBRATE in defaults.
        assertEquals(Notification.DEFAULT_VIBRATE, posted.defaults);
        Intent launch = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        // extraData travels as the notificationData extra on the launch Intent.
        assertEquals("data 8", launch.getStringExtra("notificationData"));
    }

    @Test
    public void cancelNotificationCancelsAlarmAndShownNotification() throws Exception {
        UnityNotificationManager.scheduleNotification(json(7, true, 0));
        deliverAll();
        UnityNotificationManager.scheduleNotification(json(8, true, 0));
        // Notification 7 is already shown while 8 is only scheduled, so cancelNotification must
        // handle both states.
        UnityNotificationManager.cancelNotification(7);
        UnityNotificationManager.cancelNotification(8);

        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelAllCancelsShownNotificationsAndAlarm() throws Exception {
        UnityNotificationManager.scheduleNotification(json(7, true, 0));
        UnityNotificationManager.scheduleNotification(json(8, true, 0));
        deliverAll();
        // This leaves two shown notifications (7 and 8) and two pending alarms (0 and 9), and one
        // call must clear all four.
        UnityNotificationManager.scheduleNotification(json(0, true, 0));
        UnityNotificationManager.scheduleNotification(json(9, true, 0));
        UnityNotificationManager.cancelAllNotifications();

        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
