/*
 * Records airplane mode changes as AIRPLANE events through BaseReceiver. BaseReceiver filters
 * incoming broadcasts by the action listed here, asks for the new mode and saves it. The mode is
 * read from the system setting rather than from the broadcast extras, and no follow-up work runs
 * after saving.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;

import java.util.List;

public class AirplaneModeChangeReceiver extends BaseReceiver
{

    @Override
    protected List<String> getActions(List<String> list)
    {
        list.add(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        return list;
    }

    @Override
    protected ModeTypeEnum getNewMode(IFeelApplication baseApplication, Intent intent, String action)
    {
        return isAirplaneModeOn(baseApplication) ? ModeTypeEnum.ON : ModeTypeEnum.OFF;
    }

    @Override
    protected EventTypeEnum getEventType()
    {
        return EventTypeEnum.AIRPLANE;
    }

    /**
     * Gets the state of Airplane Mode.
     *
     * @param context
     * @return true if enabled.
     */
    @SuppressWarnings("deprecation")
    private boolean isAirplaneModeOn(Context context)
    {
        // Any nonzero setting counts as on. A missing setting defaults to 0, which reads as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }


    @Override
    protected void onActionChanged(IFeelApplication baseApplication, Intent intent, String action)
    {

    }
}
