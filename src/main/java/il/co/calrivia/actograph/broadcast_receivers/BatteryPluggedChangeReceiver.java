/*
 * Records charger connect and disconnect broadcasts as CHARGE_DEVICE events through BaseReceiver,
 * with no extra work after the event is saved.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.Intent;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;

import java.util.List;

public class BatteryPluggedChangeReceiver extends BaseReceiver
{

    @Override
    protected List<String> getActions(List<String> list)
    {
        list.add(Intent.ACTION_POWER_CONNECTED);
        list.add(Intent.ACTION_POWER_DISCONNECTED);
        return list;
    }

    @Override
    protected ModeTypeEnum getNewMode(IFeelApplication baseApplication, Intent intent, String action)
    {
        // The action alone decides the mode. Power connected gives ON, and disconnected, the only
        // other listed action, gives OFF.
        return action.equals(Intent.ACTION_POWER_CONNECTED) ? ModeTypeEnum.ON : ModeTypeEnum.OFF;
    }

    @Override
    protected EventTypeEnum getEventType()
   {
        return EventTypeEnum.CHARGE_DEVICE;
    }

    @Override
    protected void onActionChanged(IFeelApplication baseApplication, Intent intent, String action)
    {

    }
}
