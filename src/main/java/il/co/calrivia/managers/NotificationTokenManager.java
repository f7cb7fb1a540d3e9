/*
 * Registers the device for push notifications: it asks Firebase Messaging for the current token
 * asynchronously, then queues a registration request with that token and the device UUID. The
 * caller's listener, which may be null, receives the request's outcome through a wrapper. The last
 * token sent is kept for getToken, and a separate method queues log messages tagged with the
 * device UUID.
 */
package il.co.calrivia.managers;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_requests.PushLogServerRequest;
import il.co.calrivia.server_requests.RegisterPushNotificationServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.utils.DeviceUtils;
import il.co.calrivia.utils.LoggingHelper;

public class NotificationTokenManager extends BaseManager {
    public static String SENDER_ID = "";
    private static NotificationTokenManager notificationTokenManager;

    private String token;

    protected NotificationTokenManager(BaseApplication app) {
        super(app);
    }

    /**
     * Lazily creates the shared instance; later calls ignore the app argument.
     */
    public static NotificationTokenManager getInstance(BaseApplication app) {
        if (notificationTokenManager == null) {
            notificationTokenManager = new NotificationTokenManager(app);
        }

        return notificationTokenManager;
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the static reference so the next getInstance builds a new manager.
        notificationTokenManager = null;
    }

    private void getRegistrationIdFromGoogle(OnTokenReceivedListener onTokenReceivedListener) {
        LoggingHelper.entering();

        // The token arrives on a completion callback; an unsuccessful task or a null token ends
        // here without calling the listener, so no registration request is queued.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                String token = task.getResult();
                if (token != null && onTokenReceivedListener != null) {
                    onTokenReceivedListener.onTokenReceived(token);
                }
            }
        });
    }

    /**
     * Returns before registration happens; the request is queued only once Firebase delivers a
     * token.
     */
    public void sendPushRegisterNotificationRequest(final OnServerRequestDoneListener onServerRequestDoneListener) {
        getRegistrationIdFromGoogle(new OnTokenReceivedListener() {
            @Override
            public void onTokenReceived(String token) {
                sendPushRegisterNotificationRequest(token, onServerRequestDoneListener);
            }
        });
    }

    public boolean sendPushRegisterNotificationRequest(String deviceToken, OnServerRequestDoneListener onServerRequestDoneListener) {
        // The token is stored before the request is queued, so getToken reports it even if the
        // registration later fails; the method returns true in every case.
        this.token = deviceToken;
        RegisterPushNotificationServerRequest registerDeviceToServerService = getRegisterPushNotificationServerRequest(token, onServerRequestDoneListener);
        app().getRequestManager().addToRequestQueue(registerDeviceToServerService);
        return true;
    }

    protected RegisterPushNotificationServerRequest getRegisterPushNotificationServerRequest(String token, final OnServerRequestDoneListener onServerRequestDoneListener) {
        String uuid = DeviceUtils.getUuid(app());
        // The wrapper lets callers pass a null listener, as the startup process does, and still
        // forwards success and failure when one is given.
        return new RegisterPushNotificationServerRequest(token, uuid, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, BaseServerRequest request, BaseServerRequestResponse response) {
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onSuccess(requestName, request, response);
                }
            }

            @Override
            public void onFailure(String requestName, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse response) {
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onFailure(requestName, request, response);
                }
            }
        });
    }

    public void sendPushLogRequest(String message, boolean isException) {
        // Null or empty messages are dropped; others are queued with a null listener, so no result
        // is reported back.
        if (message == null || message.isEmpty()) {
            return;
        }

        String uuid = DeviceUtils.getUuid(app());
        PushLogServerRequest pushLogServerRequest = new PushLogServerRequest(message, uuid, isException, null);
        app().getRequestManager().addToRequestQueue(pushLogServerRequest);
    }

    /**
     * Null until a registration request has been sent in this instance's lifetime.
     */
    public String getToken() {
        return token;
    }

    public interface OnTokenReceivedListener {
        void onTokenReceived(String token);
    }
}
