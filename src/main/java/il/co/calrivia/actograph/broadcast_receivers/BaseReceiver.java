package il.co.calrivia.actograph.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.managers.UserLogsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters by action, maps the broadcast to ON or OFF, saves the event, then calls the subclass
 * hook.
 */
public abstract class BaseReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        UserLogsManager.saveLogToFile("BaseReceiver action: " + action);
        // Each call builds a fresh list for the subclass to fill, so actions never accumulate
        // across broadcasts.
        List<String> actions = getActions(new ArrayList<String>());
        UserLogsManager.saveLogToFile("BaseReceiver actions: " + actions);
        IFeelApplication app = IFeelApplication.getApp();
        // Other actions, including a null action, are only logged.
        if(actions.contains(action))
        {
            EventTypeEnum type = getEventType();
            ModeTypeEnum newMode = getNewMode(app, intent, action);
            // A null mode means the state has no ON/OFF mapping. Nothing is saved and
            // onActionChanged is not called.
            if (newMode == null) return;

            UserLogsManager.saveLogToFile("type: " + type.name() + " new mode: " + newMode.name());
            // The event is saved before the hook runs; hooks may call getNewMode again.
            saveEvent(type, newMode);
            onActionChanged(app, intent, action);
        }
    }

    /**
     * save the received event.
     *
     * @param type
     * @param newMode
     */
    protected void saveEvent(EventTypeEnum type, ModeTypeEnum newMode)
    {
        IFeelApplication.getApp().getUserLogsManager().saveEvent(type, newMode);
        UserLogsManager.saveLogToFile("event saved type: " + type.name() + " new mode: " + newMode.name());
    }

    /**
     * on action changed
     *
     * @param baseApplication IFeelApplication.
     * @param action intent action.
     * @param intent Intent object from the system.
     */
    protected abstract void onActionChanged(IFeelApplication baseApplication, Intent intent, String action);

    /**
     * add actions which we want to catch.
     *
     * @param list List of actions.
     */
    protected abstract List<String> getActions(List<String> list) ;

    /**
     * returns the mode as ON or OFF by the system values.
     *
     * @param baseApplication: IFeelApplication instance
     * @param action: intent receive action
     * @param intent intent receive object
     */
    protected abstract ModeTypeEnum getNewMode(IFeelApplication baseApplication, Intent intent, String action);

    /**
     * returns event type for saving.
     *
     * @return EventTypeEnum.
     */
    protected abstract EventTypeEnum getEventType();
}
