package il.co.calrivia.actograph.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import il.co.calrivia.actograph.R;

/**
 * Class for creating notification that displayed while Service runs in background
 */
public class NotificationCreator {
    /**
     * Fixed id for the ongoing notification; callers read it through getNotificationId().
     */
    private static final int NOTIFICATION_ID = 30000;

    /**
     * Built on the first call and reused after that, so later calls ignore their context,
     * channelName and title.
     */
    private static Notification notification = null;

    public static Notification getNotification(Context context, String channelName, String title) {
        if (notification == null) {
            // Same channel id as in Utils.buildNotification, so both share one channel.
            String channelId = String.valueOf(android.R.attr.id);

            // NotificationChannel needs API 26 or later.
            NotificationChannel chan = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
            // Setting the notification as ongoing means the user cannot swipe it away while the
            // service runs.
            notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.notification_image_144)
                    .setContentTitle(title != null ? title : "App is running in background")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        }

        return notification;
    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
