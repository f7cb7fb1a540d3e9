/*
 * Records Bluetooth adapter state changes as BLUETOOTH_DEVICE events through BaseReceiver, taking
 * the new state from the broadcast extra.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;

import java.util.List;

public class BluetoothChangeReceiver extends BaseReceiver
{

    @Override
    protected List<String> getActions(List<String> list)
    {
        list.add(BluetoothAdapter.ACTION_STATE_CHANGED);
        return list;
    }

    @Override
    protected ModeTypeEnum getNewMode(IFeelApplication baseApplication, Intent intent, String action)
    {
        // A broadcast without the state extra yields ERROR, which matches neither branch below.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if(BluetoothAdapter.STATE_OFF == state)
        {
            return ModeTypeEnum.OFF;
        }
        else if(BluetoothAdapter.STATE_ON == state)
        {
            return ModeTypeEnum.ON;
        }
        // Transitional states such as turning on or turning off, and ERROR, return null.
        // BaseReceiver then saves nothing, so only settled on and off states are recorded.
        return null;
    }

    @Override
    protected EventTypeEnum getEventType()
    {
        return EventTypeEnum.BLUETOOTH_DEVICE;
    }

    @Override
    protected void onActionChanged(IFeelApplication baseApplication, Intent intent, String action)
    {

    }
}
