package il.co.calrivia.actograph.services;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import il.co.calrivia.push_notification_receivers.BasePushNotificationReceiver;
import il.co.calrivia.utils.NotificationHandler;

import java.util.Map;

/**
 * Receives the app's pushes: the push's data, with its message id, goes to NotificationHandler,
 * which shows the notification and logs the delivery.
 */
public class IFeelFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        bundle.putString(BasePushNotificationReceiver.MESSAGE_ID, remoteMessage.getMessageId());
        new NotificationHandler(this, bundle);
    }
}
