/*
 * Schedules local notifications for a Unity game through AlarmManager and shows them when the
 * alarm fires back into this same class, acting as a broadcast receiver. scheduleNotification
 * parses a JSON description, copies its fields into intent extras, arms an alarm whose
 * PendingIntent request code is the notification id, and records that id in shared preferences.
 * onReceive later passes those extras to sendNotification, which builds and posts the notification
 * under the same id. Both cancel methods rely on that shared id: an intent for this class with the
 * same request code matches the armed alarm, and the stored id set lets cancelAllNotifications
 * reach every scheduled alarm.
 */
package com.alrelor.unityandroidnotifications;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class UnityNotificationManager extends BroadcastReceiver
{

	// UNITY USE ONLY : CANCEL ALL NOTIFICATIONS
    public static void cancelAllNotifications()
    {
    	Activity activity = UnityPlayer.currentActivity;
    	
    	// Each step has its own try block, so a failure while clearing shown notifications does
    	// not stop the alarms from being cancelled.
    	try
    	{
    		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        	notificationManager.cancelAll();
    	} catch (Exception ex){}
    	
    	try
    	{
	    	Intent alarmIntent = new Intent(activity, UnityNotificationManager.class);
	    	// Request code 0 matches only an alarm scheduled with id 0; the loop below covers the
	    	// other stored ids.
	    	PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, alarmIntent, 0);
		    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		    alarmManager.cancel(pendingIntent);
		    // Each alarm has its notification id as request code, so every id scheduled is cancelled.
		    SharedPreferences prefs = activity.getSharedPreferences("UnityNotificationManager", Context.MODE_PRIVATE);
		    // The ids were written from ints in scheduleNotification, so they parse back. When
		    // nothing is stored, the empty default set makes the loop do nothing.
		    for (String id : prefs.getStringSet("requestCodes", new HashSet<String>()))
		    	alarmManager.cancel(PendingIntent.getBroadcast(activity, Integer.parseInt(id), alarmIntent, 0));
		    // Removing the key after cancelling stops the set from growing across sessions; apply
		    // writes it asynchronously.
		    prefs.edit().remove("requestCodes").apply();
    	} catch (Exception ex){}
	    
	}


    
	// UNITY USE ONLY : CANCEL A NOTIFICATION
    public static void cancelNotification(int notificationIdToCancel)
    {
    	cancelNotification(UnityPlayer.currentActivity, notificationIdToCancel);
    }

    // The receiver passes its own context, as currentActivity is null when the game is not running.
    private static void cancelNotification(Context activity, int notificationIdToCancel)
    {
    	
    	try
    	{
	    	Intent alarmIntent = new Intent(activity, UnityNotificationManager.class);
	    	// PendingIntent matching compares the intent's component and the request code but not
	    	// its extras, so this bare intent still finds the alarm armed with the full set of
	    	// extras.
	    	PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notificationIdToCancel, alarmIntent, 0);
	    	AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		    alarmManager.cancel(pendingIntent);
    	} catch (Exception ex){}
	    
    	// Also removes a notification already on screen, since sendNotification posts under the
    	// same id.
    	try
    	{
    		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        	notificationManager.cancel(notificationIdToCancel);
    	} catch (Exception ex){}
	}
    
    
    
    
	// UNITY USE ONLY : SCHEDULE A NOTIFICATION
	@TargetApi(Build.VERSION_CODES.KITKAT)
    public static int scheduleNotification(String notificationDetailsJson)
	{
		try 
		{
			// Every key is read with a getter that throws JSONException when the key is missing or
			// has the wrong type, so the caller must send all fields. The catch turns that into
			// -1.
			JSONObject details = new JSONObject(notificationDetailsJson);

			// Becomes a wall-clock trigger time below; for example, 60 gives currentTimeMillis() +
			// 60000.
			long inXSeconds = details.getLong("secondsFromNow");
			int notificationId = details.getInt("requestCode");
			String title = details.getString("title");
			String subtitle = details.getString("subtitle");
			String ticker = details.getString("tickerText");
			String message = details.getString("extraData");
			Boolean isGroupSummary = details.getBoolean("isGroupSummary");
			String groupKey = details.getString("groupKey");
			String smallIcon = details.getString("smallIcon");
			String largeIcon = details.getString("largeIcon");
			int accentColor = details.getInt("color");
			int cancelsNotificationId = details.getInt("cancelsNotificationId");
			Boolean useExactAlarm = details.getBoolean("useExactTiming");
			String customSound = details.getString("soundUri");
			
			Intent alarmIntent;
			
			Activity activity = UnityPlayer.currentActivity;
			
			alarmIntent = new Intent(activity, UnityNotificationManager.class);
			alarmIntent.putExtra("title", title);
			alarmIntent.putExtra("subtitle", subtitle);
			alarmIntent.putExtra("tickerText", ticker);
			alarmIntent.putExtra("extraData", message);
			alarmIntent.putExtra("isGroupSummary", isGroupSummary);
			alarmIntent.putExtra("requestCode", notificationId);
			alarmIntent.putExtra("soundUri", customSound);
			
			// Optional extras are added only when they carry a value, because sendNotification
			// uses containsKey to decide whether to apply them. For example, a color of 0 leaves
			// the extra out, and the builder keeps its own color.
			if( smallIcon != null && smallIcon != "" && smallIcon.length() > 0 )
				alarmIntent.putExtra("smallIcon", smallIcon );
		
			if( largeIcon != null && largeIcon != "" && largeIcon.length() > 0 )
				alarmIntent.putExtra("largeIcon", largeIcon );

			if( accentColor != 0 )
				alarmIntent.putExtra("color", accentColor );
			
			// Only positive ids are passed on, so 0 or a negative value means nothing is cancelled
			// when this notification fires.
			if( cancelsNotificationId > 0 )
				alarmIntent.putExtra("cancelsNotificationId", cancelsNotificationId );
				
			if( groupKey != null && groupKey != "" && groupKey.length() > 0 )
				alarmIntent.putExtra("groupKey", groupKey );
			
			String contextClassName = activity.getClass().getName();
			alarmIntent.putExtra("contextClassName", contextClassName );
			
			// vibrate and sound are stored as a marker value of 1 only when true; the receiver
			// tests only whether the key is present.
			Boolean vibrate = details.getBoolean("vibrate");
			if( vibrate )
				alarmIntent.putExtra("vibrate", 1 );
			
			Boolean sound = details.getBoolean("sound");
			if( sound )
				alarmIntent.putExtra("sound", 1 );
			
			// The notification id doubles as the request code, which is what lets the cancel
			// methods rebuild a matching PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notificationId, alarmIntent, 0);
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

			// RTC does not wake the device, so an alarm that falls due while the device sleeps
			// fires at the next wake-up. setExact asks for exact timing, while set lets the system
			// batch the alarm.
			if( useExactAlarm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis()+(inXSeconds*1000), pendingIntent);
			}else{
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()+(inXSeconds*1000), pendingIntent);
			}
			
			// The id is kept so that cancelAllNotifications can cancel this alarm.
			SharedPreferences prefs = activity.getSharedPreferences("UnityNotificationManager", Context.MODE_PRIVATE);
			// The set returned by getStringSet is copied before adding, because that instance must
			// not be modified. Scheduling the same id twice keeps a single entry.
			Set<String> requestCodes = new HashSet<String>(prefs.getStringSet("requestCodes", new HashSet<String>()));
			requestCodes.add(String.valueOf(notificationId));
			prefs.edit().putStringSet("requestCodes", requestCodes).apply();
			
			return notificationId;
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			// Every JSON read happens before the alarm is set, so a parse failure returns -1 with
			// no alarm armed.
			return -1;
		}
	}
	
	
	
	@SuppressLint("NewApi")
	private void sendNotification(Context context, Bundle notifyInfo)
	{
		int notificationId = notifyInfo.getInt("requestCode");
		
		// The tap target is the package's launcher activity, not the stored contextClassName.
		// Tapping opens it with extraData passed as "notificationData".
		String launcherClassName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
		ComponentName activity = new ComponentName(context.getPackageName(), launcherClassName);
		Intent intent = new Intent().setComponent(activity);
		
		intent.putExtra("notificationData", notifyInfo.getString("extraData"));
		
		// FLAG_UPDATE_CURRENT with the id as request code gives each id its own tap intent and
		// refreshes the extras when the same id is reused.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// One notification can replace another: the named id's pending alarm and its shown
		// notification are both cleared before this one is posted.
		if( notifyInfo.containsKey("cancelsNotificationId") )
		{
			int notificationIdToCancel = notifyInfo.getInt("cancelsNotificationId");
			cancelNotification(context, notificationIdToCancel);
		}
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		
		int smallIconResId;
		// The application icon is the default, replaced below only when a named drawable resolves.
		smallIconResId = context.getApplicationInfo().icon;
	
		// set color
		if( notifyInfo.containsKey("color") )
			builder.setColor(notifyInfo.getInt("color",0xFFFFFFFF));
		
		
		// setGroup for this notification
		if( notifyInfo.containsKey("groupKey") )
		{
			builder.setGroup(notifyInfo.getString("groupKey"));
			
			// is this a group summary ?
			if( notifyInfo.containsKey("isGroupSummary") && notifyInfo.getBoolean("isGroupSummary") )
				builder.setGroupSummary(true);
			
		}
		
		// set title, or a default one
		if( notifyInfo.containsKey("title") )
			builder.setContentTitle(notifyInfo.getString("title"));
		else
			builder.setContentTitle("Default title (title parameter not sent with notification)");
		
		
		// set subtitle, or a default one
		if( notifyInfo.containsKey("subtitle") )
			builder.setContentText(notifyInfo.getString("subtitle"));
		else
			builder.setContentText("Default subtitle (subtitle parameter not sent with notification)");
		
			
		
		// SMALL ICON
		// determine the correct resource for the smallIcon
		if( notifyInfo.containsKey("smallIcon") )
		{
			String smallIconName = notifyInfo.getString("smallIcon");
			try 
			{
				// getIdentifier returns 0 when no drawable of that name exists in the app package;
				// the lookup is then retried under this library's package name.
				int smallIconId = context.getResources().getIdentifier(smallIconName, "drawable", context.getPackageName());
				
				if( smallIconId == 0 )
					smallIconId = context.getResources().getIdentifier(smallIconName, "drawable", "com.alrelor.unityandroidnotifications");
				
				// keep the app icon when no resource was found
				if( smallIconId > 0 )
					smallIconResId = smallIconId;
			}
			catch (Exception e) 
			{
			}
		}
		
		builder.setSmallIcon(smallIconResId);
		
		
		// LARGE ICON
		if (notifyInfo.containsKey("largeIcon"))
		{
			String largeIconName = notifyInfo.getString("largeIcon");
			
			Boolean loadedImageFromResourcesFolder = false;
			try 
			{
				// Uses the same two-package lookup as the small icon; only a resolved resource
				// sets loadedImageFromResourcesFolder.
				int largeIconResId = context.getResources().getIdentifier(largeIconName, "drawable", context.getPackageName());
				if( largeIconResId == 0 )
					largeIconResId = context.getResources().getIdentifier(largeIconName, "drawable", "com.alrelor.unityandroidnotifications");
				if( largeIconResId > 0 )
				{
					Resources res = context.getResources();
					Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, largeIconResId);
					builder.setLargeIcon(largeIconBitmap);
					loadedImageFromResourcesFolder = true;
				}
			}
			catch (Exception e)
			{
			}
			
			// fall back to loading the image from the assets folder
			if( !loadedImageFromResourcesFolder )
			{
				// Here the name is treated as a path inside the app's assets. If the open or
				// decode fails, no large icon is set.
				AssetManager assManager = context.getAssets();
				InputStream assetStream = null;
				try
				{
					assetStream = assManager.open(largeIconName);
					Bitmap largeIconBitmap = BitmapFactory.decodeStream(assetStream);
					builder.setLargeIcon(largeIconBitmap);	
				}catch(Exception e){}
				finally
				{
					// The stream is closed whether decoding succeeded or not; errors on close are
					// ignored.
					try { if( assetStream != null ) assetStream.close(); } catch(Exception e){}
				}
					
			}
		}
		
	
		// configure sound
		Boolean playSound = notifyInfo.containsKey("sound");
		Boolean vibrate = notifyInfo.containsKey("vibrate");
		Boolean useDefaultSound = playSound;
		int defaults = 0;
		
		if( playSound )
			defaults = defaults | Notification.DEFAULT_SOUND;
		
		if( vibrate )
			defaults = defaults | Notification.DEFAULT_VIBRATE;
		
		if( useDefaultSound )
		{
			Uri soundUri = null;
			
			try 
			{
				if( notifyInfo.containsKey("soundUri") )
				{
					String customSound = notifyInfo.getString("soundUri");
					if( customSound.length() > 0 )
					{
						// Clears the default-sound flag so that the system default does not
						// replace the explicit sound given to setSound.
						defaults = defaults & (~Notification.DEFAULT_SOUND);
						soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + customSound);
					}
				}
				
				if( soundUri==null )
				{
					builder.setDefaults(Notification.DEFAULT_SOUND);
				
					// Without a custom sound, the notification tone is tried first, then the alarm
					// tone, then the ringtone, each only if the previous one is null.
					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					if( soundUri==null )
					{
						soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
						
						if( soundUri==null )
							soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					}
				}
				
				if( soundUri!=null )
					builder.setSound(soundUri);
				
			} 
			catch (Exception e) 
			{
			}
		}
		
		// set defaults
		builder.setDefaults(defaults);
		
		
		// ticker text
		if( notifyInfo.containsKey("tickerText") )
			builder.setTicker(notifyInfo.getString("tickerText"));
		else
			builder.setTicker("Push Notification Received (default tickerText)");
		
		// The timestamp is the time the alarm fired, not the time it was scheduled.
		builder.setWhen(System.currentTimeMillis());
		
		
		// Posting under the request code means a later notification with the same id replaces this
		// one, and cancelNotification can remove it.
		manager.notify(notificationId, builder.build());
		
	}
		

	@Override
    public void onReceive(Context context, Intent intent)
    {
    	
    	Bundle extras = intent.getExtras();
    	
    	try
    	{
    		// Any exception from building the notification is caught here. For example, if the
    		// package has no launch intent, nothing is posted and the receiver returns quietly.
    		sendNotification(context, extras);
    	}
    	catch (Exception ex)
    	{
    		
    	}
    
    }

}
