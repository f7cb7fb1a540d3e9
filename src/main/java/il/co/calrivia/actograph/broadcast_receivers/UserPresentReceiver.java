/*
 * Reports the user-present broadcast, which Android sends once the device is unlocked, as a
 * screen-device event in ON mode. It shares that event type with ScreenChangeReceiver and needs no
 * extra work when the action changes.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.Intent;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;

import java.util.List;

public class UserPresentReceiver extends BaseReceiver {

    @Override
    protected List<String> getActions(List<String> actionList) {
        actionList.add(Intent.ACTION_USER_PRESENT);
        return actionList;
    }

    @Override
    protected ModeTypeEnum getNewMode(IFeelApplication app, Intent intent, String action) {
        // ON regardless of the action, because presence only ever means the screen is in use.
        return ModeTypeEnum.ON;
    }

    @Override
    protected EventTypeEnum getEventType() {
        return EventTypeEnum.SCREEN_DEVICE;
    }

    @Override
    protected void onActionChanged(IFeelApplication app, Intent intent, String action) {

    }
}
