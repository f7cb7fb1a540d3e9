/*
 * Listens for device idle and power save broadcasts and records them as DOZE_MODE_DEVICE events
 * through BaseReceiver. For both actions the mode comes only from whether the device is in idle
 * mode, not from the power save state. After saving, a device that is not idle starts the user
 * logs service with the DOZE_MODE action. An idle device stores an OFF real-time log and sends it
 * on.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.services.RealTimeLogsService;
import il.co.calrivia.actograph.services.UserLogsService;

import java.util.List;

public class DozeModeChangeReceiver extends BaseReceiver
{
    @Override
    protected void onActionChanged(IFeelApplication baseApplication, Intent intent, String action)
    {
        if (getNewMode(baseApplication, intent, action) == ModeTypeEnum.ON)
        {
            // Runs when the device is not idle, since getNewMode reports ON in that case.
            UserLogsService.startServiceByAction(baseApplication, ActionTypeEnum.DOZE_MODE, null);
        }
        else if (getNewMode(baseApplication, intent, action) == ModeTypeEnum.OFF)
        {
            RealTimeLogs realTimeLogs = RealTimeLogsService.saveRealTimeLogServiceEvent(ModeTypeEnum.OFF, getEventType());
            RealTimeLogsService.sendRealTimeLogsChangedRequest(baseApplication, realTimeLogs);
        }
    }

    @Override
    protected List<String> getActions(List<String> list)
    {
        list.add(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        list.add(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        return list;
    }

    @Override
    protected ModeTypeEnum getNewMode(IFeelApplication baseApplication, Intent intent, String action)
    {
        PowerManager powerManager = (PowerManager) baseApplication.getSystemService(Context.POWER_SERVICE);
        // ON means the device is not idle and OFF means it is. A power save broadcast while the
        // device is not idle therefore also gives ON.
        return (!powerManager.isDeviceIdleMode()) ? ModeTypeEnum.ON : ModeTypeEnum.OFF;
    }

    @Override
    protected EventTypeEnum getEventType()
    {
        return EventTypeEnum.DOZE_MODE_DEVICE;
    }

}
