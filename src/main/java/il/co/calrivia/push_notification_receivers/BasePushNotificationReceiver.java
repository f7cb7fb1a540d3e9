/*
 * Handles a broadcast fired from a push notification. onReceive reads the payload Bundle, logs the
 * message id through the token manager and removes the posted notification. It then passes the
 * payload and the app state captured at entry to the subclass hook. Subclasses pick an action for
 * each state and can reopen the app through the startApplication helpers, which all end in
 * BaseApplication.restartApp.
 */
package il.co.calrivia.push_notification_receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import il.co.calrivia.base.BaseApplication;

public abstract class BasePushNotificationReceiver extends BroadcastReceiver
{

    /**
     * Extra key that holds the whole push payload Bundle inside the broadcast Intent. onReceive
     * reads from that Bundle right away, so every broadcast sent to a subclass must carry it.
     */
    public static final String BUNDLE_KEY = "bundle_key";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_ID = "google.message_id";
    public static final String KEY_NOTIFICATION_ID_COUNTER = "key_notification_id_counter";
    /**
     * Mutable static shared by every receiver subclass in the process; onReceive lowers it once
     * for every broadcast, whatever the payload holds.
     */
    public static int NOTIFICATION_ID_COUNTER = 0;
    public static final String KEY_ACTION_CLICK = "key_action_click";
    
    
    
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Read before any other work and handed unchanged to the subclass hook, so every branch
        // below sees the same state value.
        BaseApplication.AppState appState = BaseApplication.getAppState(context);
        BaseApplication app = BaseApplication.getApp();
        Bundle bundle = intent.getBundleExtra(BUNDLE_KEY);
        String messageId = bundle.getString(MESSAGE_ID);
        
        // The second argument is passed as false on this path; the log call is made before the
        // notification is cancelled and before the subclass runs.
        app.getNotificationTokenManager().sendPushLogRequest(messageId, false);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Only when the payload carries the id the notification was posted with is that
        // notification cancelled; the ACTION_CLOSE_SYSTEM_DIALOGS broadcast then collapses the
        // notification shade.
        if (bundle.containsKey(KEY_NOTIFICATION_ID_COUNTER))
        {
            int id = bundle.getInt(KEY_NOTIFICATION_ID_COUNTER);
            notificationManager.cancel(id);
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        
        NOTIFICATION_ID_COUNTER--;
        
        // A missing key reads as true, so only a payload that sets it to false explicitly skips
        // the subclass hook.
        if (bundle.getBoolean(KEY_ACTION_CLICK, true))
        {
            onReceive(app, bundle, appState);
        }
    }
    
    
    
    
    
    protected void startApplication(Context context)
    {
        // Delegates with an empty deep link.
        startApplication(context, "");
        
    }
    
    
    
    
    protected void startApplication(Context context, String deepLink)
    {
        // The Context argument is not used; the app singleton performs the restart with a new
        // empty Bundle and the parsed deep link.
        BaseApplication app = BaseApplication.getApp();
        Bundle bundle = new Bundle();
        app.restartApp(bundle, Uri.parse(deepLink));
    }
    
    
    
    
    protected void startApplication(Bundle bundle)
    {
        BaseApplication app = BaseApplication.getApp();
        // Hands the caller's Bundle, such as the push payload, to the restart so the relaunched
        // app can read it.
        app.restartApp(bundle);
    }
    
    
    
    
    /**
     * Subclass hook called from onReceive with the app singleton, the push payload and the state
     * captured at the start of that call.
     */
    protected abstract void onReceive(BaseApplication app, Bundle bundle, BaseApplication.AppState appState);
    
}
