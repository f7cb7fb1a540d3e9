/*
 * The integer mode extra selects the branch. The real-time alarm intent built by
 * UserLogsAlarmManager carries no extras, so its wakeups always take the start branch. Any other
 * sender must set MODE to reach the stop branch.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.services.RealTimeLogsService;

/**
 * @class: RealTimeLogsAlarmReceiver
 * @description: listens to the wakeup alarm and starts the real time logs service,
 * or reports the service as stopped when the mode is not START_MODE.
 */

public class RealTimeLogsAlarmReceiver extends BroadcastReceiver
{
    /**
     * Any value other than START_MODE, not only DESTROYED_MODE, takes the stop branch.
     */
    public static final int START_MODE = 1;
    public static final int DESTROYED_MODE = 2;
    public static final String MODE = "mode";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        UserLogsManager.saveLogToFile("RealTimeLogsAlarmReceiver onReceive: entered");
        int mode = intent.getIntExtra(MODE, START_MODE);
        if(mode == START_MODE)
        {
            RealTimeLogsService.startService(context);
            UserLogsManager.saveLogToFile("RealTimeLogsAlarmReceiver onReceive: start service");
        }
        else
        {
            UserLogsManager.saveLogToFile("RealTimeLogsAlarmReceiver onReceive: destroyed service");
            RealTimeLogs realTimeLogs = RealTimeLogsService.saveRealTimeLogServiceEvent(ModeTypeEnum.OFF);
            // The application context is cast to IFeelApplication to send the saved record, so the
            // app's Application class must be that type.
            RealTimeLogsService.sendRealTimeLogsChangedRequest((IFeelApplication) context.getApplicationContext(), realTimeLogs);

        }
    }
}
