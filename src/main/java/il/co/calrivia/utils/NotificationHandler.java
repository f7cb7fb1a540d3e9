/*
 * Builds and posts system notifications from push payload bundles, and builds the broadcast
 * PendingIntents that notification taps fire. The constructor reads an incoming push bundle, shows
 * a notification unless the bundle is empty or marked silent, then reports delivery. The static
 * sendNotificationWithActions entry points build a NotificationCompat.Builder carrying the
 * actions, then use the same posting path. That path picks a receiver, reads the title and
 * message, and branches on SDK level to a channel-based or legacy builder. The static
 * BasePushNotificationReceiver.NOTIFICATION_ID_COUNTER is shared state: it is written into the
 * intent extras, used as the notify id, and then incremented.
 */
package il.co.calrivia.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import il.co.calrivia.R;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.data.NotificationAction;
import il.co.calrivia.managers.BaseDeepLinkManager;
import il.co.calrivia.push_notification_receivers.BasePushNotificationReceiver;
import il.co.calrivia.push_notification_receivers.DeepLinkPushNotificationReceiver;
import il.co.calrivia.push_notification_receivers.PushNotificationReceiver;

import java.util.List;

public class NotificationHandler {
    /**
     * Display name given to the notification channel; the channel id itself comes from elsewhere.
     */
    private static final String CHANNEL = "main";
    public static final String KEY_MESSAGE = "message";
    private static final String KEY_MSG = "msg";
    public static final String KEY_TITLE = "title";

    /**
     * All work happens during construction, so creating an instance is the way to handle one
     * incoming push bundle.
     */
    public NotificationHandler(Context context, Bundle extras) {
        handleNotification(context, extras);
    }

    /**
     * The "message" key wins over "msg" when both are present; with neither, the empty string is
     * returned, so callers never need a key check.
     */
    private static String getMessage(Bundle extras) {
        if (extras.containsKey(KEY_MESSAGE)) {
            return extras.getString(KEY_MESSAGE);
        } else if (extras.containsKey(KEY_MSG)) {
            return extras.getString(KEY_MSG);
        } else {
            return "";
        }
    }

    private static String getTitle(Bundle extras) {
        if (extras.containsKey(KEY_TITLE)) {
            return extras.getString(KEY_TITLE);
        } else {
            return "";
        }
    }

    /**
     * This mutates the caller's bundle: it adds "deepLink" when a link exists, plus the current id
     * counter, before nesting the bundle under "bundle_key". A payload with any deep-link tag goes
     * to DeepLinkPushNotificationReceiver, and anything else goes to PushNotificationReceiver.
     */
    private static Intent getIntentByType(Context context, Bundle extras) {
        Intent intent;
        String deepLink = getDeepLink(extras);

        if (!deepLink.isEmpty()) {
            intent = new Intent(context, DeepLinkPushNotificationReceiver.class);
            extras.putString("deepLink", deepLink);
        } else {
            intent = new Intent(context, PushNotificationReceiver.class);
        }
        // The counter is read before createNotification increments it, so the receiver sees the
        // same id that the notification was posted under.
        extras.putInt("key_notification_id_counter",
                BasePushNotificationReceiver.NOTIFICATION_ID_COUNTER);
        intent.putExtra("bundle_key", extras);
        return intent;
    }

    /**
     * Builds a query string from every BaseDeepLinkManager tag present in the bundle. The scheme
     * string resource is added once, followed by "?". For example, with tags t1=5 and t2=x
     * present, the result is scheme + "?t1=5&t2=x". If no tag is present, the result is the empty
     * string, which getIntentByType treats as no deep link.
     */
    public static String getDeepLink(Bundle extras) {
        String[] array = BaseDeepLinkManager.TAGS_ARRAY;
        StringBuilder share = new StringBuilder();
        for (String tag : array) {
            if (extras.containsKey(tag)) {
                String scheme = BaseApplication.getApp().getString(R.string.scheme);
                // This guard makes the scheme prefix appear only before the first matching tag.
                if (!share.toString().contains(scheme)) {
                    share.append(scheme).append("?");
                }
                share.append(tag).append("=").append(extras.get(tag)).append("&");
            }
        }
        // drop the trailing "&"
        int lastIndex = share.lastIndexOf("&");
        // The emptiness check avoids comparing against index -1 when no tag matched, and the strip
        // only happens when "&" is the last character.
        if (!share.toString().isEmpty() && lastIndex == share.length() - 1) {
            share.deleteCharAt(lastIndex);
        }
        return share.toString();
    }

    public static PendingIntent createPendingIntent(Context context, Bundle extras) {
        Intent intent = getIntentByType(context, extras);

        // The truncated current time serves as the request code, so successive notifications get
        // distinct PendingIntents. A shared request code with FLAG_UPDATE_CURRENT would overwrite
        // the extras of earlier notifications' intents.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Passing 0 for the image or null for the intent leaves that field unset on the action.
     */
    public static NotificationAction getNotificationAction(String title, @DrawableRes int image, PendingIntent intent) {
        NotificationAction action = new NotificationAction();
        action.setTitle(title);
        if (image != 0) {
            action.setImage(image);
        }
        if (intent != null) {
            action.setIntent(intent);
        }
        return action;
    }

    /**
     * The Firebase message id defaults to the empty string when absent. A payload containing
     * "silentPush" posts nothing, yet it is still reported.
     */
    private void handleNotification(Context context, Bundle extras) {
        String id = "";
        if (extras.containsKey("google.message_id")) {
            id = extras.getString("google.message_id");
        }


        if (!extras.isEmpty() && !extras.containsKey("silentPush")) {
            createNotification(context, extras, null);
        } else {
            LoggingHelper.d("intent extras is empty - doing nothing..");
        }

        // The delivery log is sent as delivered whether or not a notification was actually shown.
        boolean delivered = true;
        BaseApplication.getApp().getNotificationTokenManager().sendPushLogRequest(id, delivered);
    }

    public static void createNotification(Context context, Bundle extras,
                                          NotificationCompat.Builder builder) {
        createNotification(context, extras, builder, false);
    }

    /**
     * localOnly is forwarded unchanged to both builders. The counter is incremented only after
     * posting, so the next notification gets a new id.
     */
    private static void createNotification(Context context, Bundle extras,
                                          NotificationCompat.Builder builder, boolean localOnly) {
        Intent intent = getIntentByType(context, extras);

        PendingIntent pi = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String msg = getMessage(extras);
        String title = getTitle(extras);

        // The accent color is fixed to black for both the channel-based and the legacy paths.
        int color = Color.BLACK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationWithChannel(context, msg, title, pi, color, builder, localOnly);
        } else {
            createRegularNotification(context, msg, title, pi, color, builder, localOnly);
        }

        BasePushNotificationReceiver.NOTIFICATION_ID_COUNTER++;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationWithChannel(Context context, String msg, String title, PendingIntent pi, int color, NotificationCompat.Builder builder, boolean localOnly) {
        // The channel is created or re-registered on each post. The same numeric id, as a string,
        // serves as both the channel id and the builder's channel.
        NotificationManager mNotificationManager = createNotificationChannel(context, android.R.attr.id);

        Notification.Builder mBuilder = new Notification.Builder(context, String.valueOf(android.R.attr.id));
        mBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_image_144)
                .setContentText(msg)
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setChannelId(String.valueOf(android.R.attr.id))
                .setColor(color)
                .setLocalOnly(localOnly);
        // An empty title leaves the content title unset, and the system then shows its default
        // header.
        if (!title.isEmpty()) {
            mBuilder.setContentTitle(title);
        }

        // Only the actions and wearable actions are copied from the compat builder. Its other
        // settings are not carried over to the platform builder on this path.
        if (builder != null) {
            for (NotificationCompat.Action a : builder.mActions) {
                mBuilder.addAction(new Notification.Action(a.getIcon(), a.getTitle(), a.getActionIntent()));
            }
            // copy the wearable actions stored by NotificationCompat.WearableExtender
            Bundle bundle = builder.getExtras();
            // NotificationCompat.WearableExtender stores its actions under this extras key.
            // Reading it back lets wearable-only actions survive the switch to the platform
            // builder.
            bundle = (Bundle) bundle.get("android.wearable.EXTENSIONS");
            if (bundle != null) {
                List<Notification.Action> oldActions = (List<Notification.Action>) bundle.get("actions");

                if (oldActions != null) {
                    Notification.WearableExtender extender = new Notification.WearableExtender();
                    extender.addActions(oldActions);
                    mBuilder.extend(extender);
                }
            }
        }

        mBuilder.setContentIntent(pi);
        if (mNotificationManager != null) {
            mNotificationManager.notify(BasePushNotificationReceiver.NOTIFICATION_ID_COUNTER, mBuilder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationManager createNotificationChannel(Context context, int id) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_HIGH;
        // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up alerts. Sound,
        // lights and color are fixed on the channel, not on individual notifications.
        NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(id), CHANNEL, importance);
        notificationChannel.setDescription("\u05d4\u05d5\u05d3\u05e2\u05d5\u05ea");
        notificationChannel.enableLights(true);
        notificationChannel.setSound(sound, null);
        notificationChannel.setLightColor(Color.RED);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        return mNotificationManager;
    }

    /**
     * Legacy path for devices older than O. It reuses the caller's compat builder when given, so
     * that builder's actions stay attached, and otherwise starts a fresh one. Sound and priority
     * are set per notification here.
     */
    private static void createRegularNotification(Context context, String msg, String title,
                                                 PendingIntent pi, int color, NotificationCompat.Builder builder, boolean localOnly) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (builder == null) {
            builder = new NotificationCompat
                    .Builder(context);
        }
        builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_image_144)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLocalOnly(localOnly)
                .setColor(color);

        builder.setSound(sound);
        builder.setContentText(msg);

        // Below N the app name is used as a fallback title. On N and later, an empty title leaves
        // it unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(context.getString(R.string.app_name));
        }

        if (!title.isEmpty()) {
            builder.setContentTitle(title);
        }

        builder.setContentIntent(pi);
        if (mNotificationManager != null) {
            mNotificationManager.notify(BasePushNotificationReceiver.NOTIFICATION_ID_COUNTER, builder.build());
        }
    }

    /**
     * Produces a builder with two phone actions and no wearable actions.
     */
    private static NotificationCompat.Builder createNotificationActions(Context context,
                                                                        NotificationAction action1,
                                                                        NotificationAction action2) {
        return createNotificationActionsWithWearableActions(context, action1, action2, null, null);
    }

    public static void sendNotificationWithActions(Context context, Bundle extras,
                                                  NotificationAction action1,
                                                  NotificationAction action2,
                                                  NotificationAction actionWear1,
                                                  NotificationAction actionWear2) {
        NotificationCompat.Builder builder = createNotificationActionsWithWearableActions(context,
                action1, action2, actionWear1, actionWear2);
        createNotification(context, extras, builder);
    }

    /**
     * localOnly is passed through unchanged to setLocalOnly on the posted notification.
     */
    public static void sendNotificationWithActions(Context context, Bundle extras,
                                                   NotificationAction action1,
                                                   NotificationAction action2, boolean localOnly) {
        NotificationCompat.Builder builder = createNotificationActions(context,
                action1, action2);
        createNotification(context, extras, builder, localOnly);
    }

    /**
     * Wearable actions are added only when both are non-null. action1 and action2 are always
     * dereferenced, so they must not be null.
     */
    private static NotificationCompat.Builder createNotificationActionsWithWearableActions(Context context,
                                                                                           NotificationAction action1,
                                                                                           NotificationAction action2,
                                                                                           NotificationAction actionWear1,
                                                                                           NotificationAction actionWear2) {
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context);
        if (actionWear1 != null && actionWear2 != null) {
            NotificationCompat.WearableExtender wE = new NotificationCompat.WearableExtender();
            wE.addAction(new NotificationCompat.Action(actionWear1.getImage(), actionWear1.getTitle(), actionWear1.getIntent()));
            wE.addAction(new NotificationCompat.Action(actionWear2.getImage(), actionWear2.getTitle(), actionWear2.getIntent()));
            builder.extend(wE);
        }
        builder.addAction(action1.getImage(), action1.getTitle(), action1.getIntent())
            .addAction(action2.getImage(), action2.getTitle(), action2.getIntent());
        return builder;
    }
}
