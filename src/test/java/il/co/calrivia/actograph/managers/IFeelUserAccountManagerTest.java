/*
 * Drives sign-in through the UI against the test backend. One test sends feedback while signed out
 * and accepts the sign-in prompt the backend triggers. It then fails once with a wrong password,
 * signs in, and checks that the feedback is resent and the credentials are saved. Finally it
 * checks that logout restarts the app and clears them. The other test checks that blank fields are
 * rejected in the form without any login request. Both use signIn to fill the two fields and press
 * the button.
 */
package il.co.calrivia.actograph.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.TextView;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.activities.MainActivity;
import il.co.calrivia.actograph.custom_views.EditTextFormView;
import il.co.calrivia.actograph.fragments.FeedbackWasSendFragment;
import il.co.calrivia.actograph.fragments.SendFeedbackFragment;
import il.co.calrivia.actograph.fragments.SignInFragment;
import il.co.calrivia.managers.BaseAppManager;
import il.co.calrivia.managers.UserAccountManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class IFeelUserAccountManagerTest extends AppTestCase {

    @Test
    public void signInWhenTheBackendAsksKeepsTheDetailsAndResendsTheRequest() {
        MainActivity main = startApp();
        waitForScreenChange();
        // The feedback is sent while no one is signed in, which is what makes the backend ask for
        // sign-in.
        app.getGeneralManager().pushFeedbackFragment();
        runUntil(() -> showing(main) instanceof SendFeedbackFragment);
        ((TextView) main.findViewById(R.id.etFeedback)).setText("Hello");
        main.findViewById(R.id.tvFeedbackSendBtn).performClick();

        // the backend's "please sign in" is in the declaration's registration list
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Lets the screen change finish before the dialog's positive button is clicked, which is
        // expected to open the sign-in screen.
        waitForScreenChange();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> showing(main) instanceof SignInFragment);

        // A wrong password must leave the sign-in screen up with an error text, not reach the
        // feedback confirmation.
        signIn(main, PARTICIPANT_EMAIL, "wrong");
        runUntil(() -> ((TextView) main.findViewById(R.id.tvSignInError)).getText().length() > 0);
        waitForScreenChange();
        signIn(main, PARTICIPANT_EMAIL, PARTICIPANT_PASSWORD);
        runUntil(() -> showing(main) instanceof FeedbackWasSendFragment);
        // The last kept contact must carry the original message, showing that the held feedback
        // request was sent again after sign-in.
        assertEquals("Hello", backend.kept("contacts").get(backend.kept("contacts").size() - 1).get("message"));
        assertEquals(PARTICIPANT_EMAIL, app.readFromDisk(UserAccountManager.FILE_NAME, UserAccountManager.USER_EMAIL));
        assertEquals(PARTICIPANT_PASSWORD, app.readFromDisk(UserAccountManager.FILE_NAME, UserAccountManager.PASSWORD));

        // Logout is expected to restart the app, after which neither stored credential may remain
        // on disk.
        assertRestarts(() -> {
            app.getUserAccountManager().logout();
            runUntil(() -> false);
        });
        assertNull(app.readFromDisk(UserAccountManager.FILE_NAME, UserAccountManager.USER_EMAIL));
        assertNull(app.readFromDisk(UserAccountManager.FILE_NAME, UserAccountManager.PASSWORD));
    }

    @Test
    public void emptySignInFieldsAreNotSent() {
        MainActivity main = startApp();
        waitForScreenChange();
        app.getAppManager().startProcess(BaseAppManager.ProcessTypeEnum.LOGIN_PROCESS);
        runUntil(() -> showing(main) instanceof SignInFragment);
        // Baseline login count, so the check below only sees requests caused by this attempt.
        int logins = backend.received("loginUser").size();

        signIn(main, "", "");
        // The email field's own error view shows that the required-field check ran in the form
        // rather than at the backend.
        assertEquals("This field is required", ((TextView) main.findViewById(R.id.etfEmail).findViewById(R.id.tvError)).getText().toString());
        assertEquals(logins, backend.received("loginUser").size());
    }

    /**
     * Fills both form fields and presses sign-in without waiting; each caller waits for the
     * outcome it expects.
     */
    private static void signIn(MainActivity main, String email, String password) {
        ((EditTextFormView) main.findViewById(R.id.etfEmail)).setText(email);
        ((EditTextFormView) main.findViewById(R.id.etfPassword)).setText(password);
        main.findViewById(R.id.tvSignInBtn).performClick();
    }
}
