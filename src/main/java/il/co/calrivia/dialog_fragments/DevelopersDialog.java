/*
 * Shows a developer menu with three actions: emailing logs, restarting the app against the user's
 * development URL, and opening AboutApplicationDialog. One shared click listener picks the action
 * by view id and then dismisses this dialog.
 */
package il.co.calrivia.dialog_fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import il.co.calrivia.R;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.managers.BaseStartUpManager;
import il.co.calrivia.widgets.InManageTextView;

public class DevelopersDialog extends BaseDialogFragment {
    private InManageTextView tvSendLogs, tvDevelopersEnviroment, tvAppCheckListDialog;

    /**
     * The chosen action runs before dismiss(), and dismiss() also runs for a click whose id
     * matches none of the three branches.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // R.id values are not constant in a library module, so no switch here
            int id = v.getId();
            if (id == R.id.tvSendLogs) {
                app().getSystemServicesManager().sendLogToEmail();
            } else if (id == R.id.tvDevelopersEnviroment) {
                restartToDevelopersEnviroment();
            } else if (id == R.id.tvAppCheckListDialog) {
                app().getCurrentActivity().launchDialog(new AboutApplicationDialog());
            }
            dismiss();
        }
    };

    @Override
    public String getDialogSimpleName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getContentResource() {
        return R.layout.dialog_developers;
    }

    @Override
    protected void initViews(View v) {
        tvSendLogs = (InManageTextView) v.findViewById(R.id.tvSendLogs);
        // The send-logs entry is set to GONE unless the user's account allows sending the call
        // log; initListeners still attaches the listener, but a gone view cannot be clicked.
        tvSendLogs.setVisibility(app().getUserAccountManager().getUser().isShowOptionToSendCallLog() ? View.VISIBLE : View.GONE);
        tvDevelopersEnviroment = (InManageTextView) v.findViewById(R.id.tvDevelopersEnviroment);
        tvAppCheckListDialog = (InManageTextView) v.findViewById(R.id.tvAppCheckListDialog);
    }

    @Override
    protected void initListeners() {
        tvSendLogs.setOnClickListener(onClickListener);
        tvAppCheckListDialog.setOnClickListener(onClickListener);
        tvDevelopersEnviroment.setOnClickListener(onClickListener);
    }

    @Override
    protected void initTexts(Translations translations) {

    }

    /**
     * Restarts the app with a bundle holding the development flag set to true and the user's
     * development URL; an empty URL skips the restart and shows a long toast instead.
     */
    private void restartToDevelopersEnviroment() {
        String url = app().getUserAccountManager().getUser().getDevelopmentUrl();
        if (!url.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(BaseStartUpManager.KEY_DEVELOPMENT_ENVIROMENT, true);
            bundle.putString(BaseStartUpManager.KEY_DEVELOPMENT_ENVIROMENT_URL, url);
            app().restartApp(bundle);
        } else {
            Toast.makeText(app(), getResources().getText(R.string.no_developers_enviroment), Toast.LENGTH_LONG).show();
        }
    }
}
