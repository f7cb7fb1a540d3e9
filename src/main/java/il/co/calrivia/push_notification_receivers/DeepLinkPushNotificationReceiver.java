/*
 * Sends a push that carries a deep link to the app's deep link handling, in place when the app is
 * active and through a restart otherwise.
 */
package il.co.calrivia.push_notification_receivers;

import android.os.Bundle;

import il.co.calrivia.base.BaseApplication;

public class DeepLinkPushNotificationReceiver extends BasePushNotificationReceiver
{
    
    public static final String WEARABLE_INTENT = "wearable_intent";
    
    public static final String DEEP_LINK = "deepLink";
    
    
    
    
    @Override
    protected void onReceive(BaseApplication app, Bundle bundle, BaseApplication.AppState appState)
    {
        // The link is read under the "deepLink" key of the payload.
        String extra = bundle.getString(DEEP_LINK);
        
        // when app is active handle the deep link directly, otherwise start the app with it
        switch (appState)
        {
            case FOREGROUND:
                app.getDeepLinkManager().handlerDeepLink(extra);
                break;
            case BACKGROUND:
            // Background and closed states both restart the app with the link; a state not listed
            // here falls out of the switch with no action.
            case CLOSED:
                startApplication(app, extra);
                break;
        }
    }
    
}
