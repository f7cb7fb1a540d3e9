/*
 * Records location provider changes as LOCATION_DEVICE events through BaseReceiver, with no
 * follow-up after saving.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;

import java.util.List;

public class LocationChangeReceiver extends BaseReceiver
{

    @Override
    protected List<String> getActions(List<String> list)
    {
        list.add(LocationManager.PROVIDERS_CHANGED_ACTION);
        return list;
    }

    @Override
    protected ModeTypeEnum getNewMode(IFeelApplication baseApplication, Intent intent, String action)
    {
        LocationManager locationManager = (LocationManager) baseApplication.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider decides the mode. With GPS off the result is OFF even if another
        // provider is enabled. A provider change that leaves GPS as it was records the same mode
        // again.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps ? ModeTypeEnum.ON : ModeTypeEnum.OFF;
    }

    @Override
    protected EventTypeEnum getEventType()
    {
        return EventTypeEnum.LOCATION_DEVICE;
    }

    @Override
    protected void onActionChanged(IFeelApplication baseApplication, Intent intent, String action)
    {

    }
}
