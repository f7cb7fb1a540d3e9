/*
 * Walks the developers dialog through a started main activity, reopening it for each of its three
 * actions. Sending logs starts a mail chooser whose attached stream holds the API call log, and
 * that log is then emptied. The about item opens the about dialog with the version, the token and
 * the state of its switches. The environment item restarts the app with development flags in the
 * start intent's bundle. Each open first waits until no dialog is showing, because all the dialogs
 * use one fragment tag.
 */
package il.co.calrivia.dialog_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import il.co.calrivia.R;
import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.activities.MainActivity;
import il.co.calrivia.managers.SystemServicesManagerTest;

import java.io.IOException;

import org.junit.Test;

public class DevelopersDialogTest extends AppTestCase {

    @Test
    public void developersDialogMailsTheCallLogOpensAboutAndRestartsToDevelopment() throws IOException, ReflectiveOperationException {
        SystemServicesManagerTest.forgetServedFolders();
        keepSignedInParticipant();
        MainActivity main = startApp();

        View developers = openDevelopersDialog(main);
        developers.findViewById(R.id.tvSendLogs).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The attachment is read through the content resolver from the mail's EXTRA_STREAM uri.
        String log = new String(app.getContentResolver().openInputStream(mail.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes());
        assertTrue(log.contains("generalDeclaration"));
        // Sending the log also clears the call log.
        assertTrue(app.getRequestManager().getApiCallsLog().isEmpty());

        openDevelopersDialog(main).findViewById(R.id.tvAppCheckListDialog).performClick();
        runUntil(() -> dialog(main) instanceof AboutApplicationDialog);
        View about = dialog(main).getView();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvApplicationVersionName)).getText().toString());
        assertEquals(app.getSessionData().getApplicationToken(), ((TextView) about.findViewById(R.id.tvApplicationToken)).getText().toString());
        assertTrue(((CheckBox) about.findViewById(R.id.cbGoogleAnalytics)).isChecked());
        // the native key stand-in holds no key
        assertFalse(((CheckBox) about.findViewById(R.id.cbEncryption)).isChecked());
        dialog(main).dismissAllowingStateLoss();

        View restart = openDevelopersDialog(main).findViewById(R.id.tvDevelopersEnviroment);
        assertRestarts(restart::performClick);
        // After the restart, the next started activity carries a "bundle" extra holding the
        // development flag and URL.
        Intent startUp = shadowOf(app).getNextStartedActivity();
        assertTrue(startUp.getBundleExtra("bundle").getBoolean("development_enviroment"));
        assertEquals("http://localhost:8765", startUp.getBundleExtra("bundle").getString("development_enviroment_url"));
    }

    private View openDevelopersDialog(MainActivity main) {
        // Waiting for the previous dialog to go keeps the next lookup from finding the old one
        // under the shared tag.
        runUntil(() -> dialog(main) == null);
        app.getSystemServicesManager().showDevelopersDialog();
        runUntil(() -> dialog(main) instanceof DevelopersDialog && dialog(main).getView() != null);
        return dialog(main).getView();
    }

    private static BaseDialogFragment dialog(MainActivity main) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("baseDialogTag");
        // A fragment that is being removed counts as gone, so a dismissed dialog still in the
        // manager is not taken as shown.
        return dialog == null || dialog.isRemoving() ? null : (BaseDialogFragment) dialog;
    }
}
