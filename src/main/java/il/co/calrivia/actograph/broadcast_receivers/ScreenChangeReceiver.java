/*
 * Maps the screen-on and screen-off broadcasts onto the screen-device event type with an ON or OFF
 * mode for BaseReceiver to handle, and needs no extra work when the action changes.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.Intent;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;

import java.util.List;

public class ScreenChangeReceiver extends BaseReceiver {

    @Override
    protected List<String> getActions(List<String> actionList) {
        actionList.add(Intent.ACTION_SCREEN_ON);
        actionList.add(Intent.ACTION_SCREEN_OFF);
        return actionList;
    }

    @Override
    protected ModeTypeEnum getNewMode(IFeelApplication app, Intent intent, String action) {
        // Anything other than the screen-on action, such as screen off, maps to OFF.
        return action.equals(Intent.ACTION_SCREEN_ON) ? ModeTypeEnum.ON : ModeTypeEnum.OFF;
    }

    @Override
    protected EventTypeEnum getEventType() {
        return EventTypeEnum.SCREEN_DEVICE;
    }

    @Override
    protected void onActionChanged(IFeelApplication app, Intent intent, String action) {
    }
}
