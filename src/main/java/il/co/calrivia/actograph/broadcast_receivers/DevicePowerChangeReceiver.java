/*
 * Records device boot and shutdown as POWER_DEVICE events through BaseReceiver, then reacts to
 * each once the event is saved. A boot restarts the real-time logs service and registers the
 * repeating alarms again. A shutdown stores an OFF real-time log and sends it on.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.Intent;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.services.RealTimeLogsService;

import java.util.List;

public class DevicePowerChangeReceiver extends BaseReceiver
{

    @Override
    protected List<String> getActions(List<String> list)
    {
        list.add(Intent.ACTION_BOOT_COMPLETED);
        list.add(Intent.ACTION_SHUTDOWN);
        return list;
    }

    @Override
    protected ModeTypeEnum getNewMode(IFeelApplication baseApplication, Intent intent, String action)
    {
        // Boot completed maps to ON, and shutdown, the only other listed action, maps to OFF.
        return action.equals(Intent.ACTION_BOOT_COMPLETED) ? ModeTypeEnum.ON : ModeTypeEnum.OFF;
    }

    @Override
    protected EventTypeEnum getEventType()
    {
        return EventTypeEnum.POWER_DEVICE;
    }

    @Override
    protected void onActionChanged(IFeelApplication baseApplication, Intent intent, String action)
    {
        if (getNewMode(baseApplication, intent, action) == ModeTypeEnum.ON)
        {
            RealTimeLogsService.startService(baseApplication.getApplicationContext()); //wakeup service on device boot
            // Alarms set through AlarmManager do not survive a reboot, so startAlarm schedules
            // them again here.
            baseApplication.getUserLogsAlarmManager().startAlarm(baseApplication.getApplicationContext());
        }
        else if (getNewMode(baseApplication, intent, action) == ModeTypeEnum.OFF)
        {
            // The stored record is the one that gets sent, so the save must come before the send.
            RealTimeLogs realTimeLogs = RealTimeLogsService.saveRealTimeLogServiceEvent(ModeTypeEnum.OFF, getEventType());
            RealTimeLogsService.sendRealTimeLogsChangedRequest(baseApplication, realTimeLogs);
        }
    }
}
