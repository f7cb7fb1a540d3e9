/*
 * Reopens the app with the full push payload when the app is not in the foreground; in the
 * foreground nothing is done beyond the base class work.
 */
package il.co.calrivia.push_notification_receivers;

import android.os.Bundle;

import il.co.calrivia.base.BaseApplication;

public class PushNotificationReceiver extends BasePushNotificationReceiver
{
    

    @Override
    protected void onReceive(BaseApplication app, Bundle bundle, BaseApplication.AppState appState)
    {
        switch (appState)
        {
            case FOREGROUND:
                // The base onReceive has already logged the message and cleared the notification,
                // so no further action is taken here.
                break;
            case BACKGROUND:
            case CLOSED:
                // Passes the whole payload Bundle so the restarted app gets every push field.
                startApplication(bundle);
                break;
        }
        
    }
}
