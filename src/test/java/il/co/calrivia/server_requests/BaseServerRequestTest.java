/*
 * Sends server requests through the request manager's queue to the test backend and checks how
 * answers reach an OnServerRequestDoneListener. The listener records the last success, the last
 * failure and how many failures arrived, and the tests wait on these fields with runUntil. One
 * test reads a real page and then an error answer whose content is shown in a dialog. The other
 * points the base URL at a path that answers 404, then checks the retry count and the single
 * general failure.
 */
package il.co.calrivia.server_requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.R;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.GetContentPageResponse;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BaseServerRequestTest extends AppTestCase {
    private BaseServerRequestResponse success;
    private BaseServerRequestResponse.ServerRequestFailureResponse failure;
    private int failures;

    /**
     * JUnit creates a new test instance for each test, so these fields start as null and zero
     * every time.
     */
    private final OnServerRequestDoneListener listener = new OnServerRequestDoneListener() {
        @Override
        public void onSuccess(String modelName, BaseServerRequest request, BaseServerRequestResponse response) {
            success = response;
        }

        @Override
        public void onFailure(String modelName, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse response) {
            failure = response;
            failures++;
        }
    };

    /**
     * Waits until any dialog exists, then returns the message of the latest one.
     */
    private static String shownMessage() {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void answersAreReadAsSuccessOrAsTheBackendsFailureWhoseTextIsShown() {
        startApp();

        app.getRequestManager().addToRequestQueue(new GetContentPageServerRequest("3", listener));
        runUntil(() -> success != null);
        // Page 3 is answered with a success, and its title is read into the typed response.
        assertEquals("Terms of use", ((GetContentPageResponse) success).getContentPage().getTitle());

        app.getRequestManager().addToRequestQueue(new GetContentPageServerRequest("9", listener));
        runUntil(() -> failure != null);
        // Page 9 is answered with errorId 6. Its content text is both passed to the listener and
        // shown in the dialog.
        assertEquals(6, failure.getErrorId());
        assertEquals("This page is not available.", failure.getContent());
        assertEquals("This page is not available.", shownMessage());
        // With both requests done, the manager's map of pending requests is empty.
        assertTrue(app.getRequestManager().getBaseServerRequestMap().isEmpty());
    }

    @Test
    public void unansweredRequestIsSentAgainMethodAttemptsTimesThenFailsWithTheGeneralFailure() {
        @SuppressWarnings("unchecked")
        Map<String, Object> declaration = (Map<String, Object>) backend.settings().get("generalDeclaration");
        // put returns the earlier values, kept so the finally block can restore the shared backend
        // settings even if startApp throws. They are changed before startApp because the app reads
        // them from the generalDeclaration answer while starting.
        Object attempts = declaration.put("method_attempts", 2);
        Object recall = declaration.put("server_recall", 0);
        try {
            startApp();
        } finally {
            declaration.put("method_attempts", attempts);
            declaration.put("server_recall", recall);
        }
        // a host without the API: every send gets HTTP 404
        app.getRequestManager().setBaseUrl(app.getString(R.string.base_url_live) + "/nowhere");
        GetContentPageServerRequest request = new GetContentPageServerRequest("3", listener);

        app.getRequestManager().addToRequestQueue(request);
        runUntil(() -> failure != null);

        // An errorId of -1 marks a failure that has no backend answer.
        assertEquals(-1, failure.getErrorId());
        // With method_attempts 2 the counter ends at 3: the first send plus two more.
        assertEquals(3, request.getRetryCounter());
        assertEquals("The server cannot be reached. Please try again later.", shownMessage());
        // The listener hears one failure in total, not one per send.
        assertEquals(1, failures);
    }
}
