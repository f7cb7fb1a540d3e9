/*
 * Walks a signed-in participant through feedback. The form is opened through the general manager,
 * and the send button must be enabled only while the field has text. The sent message must reach
 * the backend's "contacts", the thank-you screen must show, and Done must return to the main
 * screen alone on the stack. Every navigation step is preceded by waitForScreenChange, and every
 * screen change is awaited with runUntil on the fragment shown.
 */
package il.co.calrivia.actograph.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.activities.MainActivity;

import org.junit.Test;

public class FeedbackTest extends AppTestCase {

    @Test
    public void feedbackIsSentAndDoneReturnsToMainScreen() {
        keepSignedInParticipant();
        MainActivity main = startApp();
        waitForScreenChange();
        app.getGeneralManager().pushFeedbackFragment();
        runUntil(() -> showing(main) instanceof SendFeedbackFragment);
        TextView send = main.findViewById(R.id.tvFeedbackSendBtn);
        EditText feedback = main.findViewById(R.id.etFeedback);

        // nothing to send while the field is empty
        assertFalse(send.isEnabled());
        // The enabled state follows the text both ways: typing enables the button and clearing
        // disables it again.
        feedback.setText("The app works well");
        assertTrue(send.isEnabled());
        feedback.setText("");
        assertFalse(send.isEnabled());

        feedback.setText("The app works well");
        waitForScreenChange();
        // The click is made after the text is set and after waiting for the screen-change
        // throttle.
        send.performClick();
        runUntil(() -> showing(main) instanceof FeedbackWasSendFragment);
        // Only the last kept contact is compared, so contacts kept earlier do not affect the
        // check.
        assertEquals("The app works well", backend.kept("contacts").get(backend.kept("contacts").size() - 1).get("message"));
        assertEquals("Thank you, your message was sent.",
                ((TextView) main.findViewById(R.id.tvFeedbackWasSendSubTitle)).getText().toString());

        waitForScreenChange();
        main.findViewById(R.id.tvFeedbackWasSendDoneBtn).performClick();
        runUntil(() -> showing(main) instanceof MainFragment);
        // After Done the stack holds one fragment, the main one, so the feedback screens were
        // removed rather than stacked.
        assertEquals(1, main.getFragmentsStackSize());
    }
}
