/*
 * Handles an alarm broadcast by starting the user-logs service with the alarm-manager action and
 * the intent's extras, then writes a log line and saves the install time through the account
 * manager.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.services.UserLogsService;
import il.co.calrivia.base.BaseApplication;

public class UserLogsAlarmReceiver extends BroadcastReceiver {
    /**
     * Android needs a public no-argument constructor to create a receiver declared in the
     * manifest.
     */
    public UserLogsAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The service is started first, so it has already received the extras even if the logging
        // or saving that follows throws.
        UserLogsService.startServiceByAction(context, ActionTypeEnum.ALARM_MANAGER, intent.getExtras());
        UserLogsManager.saveLogToFile("UserLogsAlarmReceiver onReceive: entered");
        BaseApplication.getApp().getUserAccountManager().saveInstallTime();
    }
}
