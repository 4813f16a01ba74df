// Stand-in for androidx.core's NotificationCompat, which no registry here serves: a Builder with the
// setters that UnityNotificationManager calls, each handed on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    /**
     * This Builder has only the setters listed here, unlike androidx's NotificationCompat.Builder,
     * which has many more, such as setChannelId and setPriority.
     */
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setColor(int argb) { builder.setColor(argb); return this; }
        public Builder setGroup(String groupKey) { builder.setGroup(groupKey); return this; }
        public Builder setGroupSummary(boolean isGroupSummary) { builder.setGroupSummary(isGroupSummary); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setTicker(CharSequence tickerText) { builder.setTicker(tickerText); return this; }
        public Builder setWhen(long when) { builder.setWhen(when); return this; }

        public Notification build() {
            return builder.build();
        }
    }
}
