/*
 * Checks how createResponse reads the common answer envelope of errorId, message, content and
 * data. Only errorId 0 makes isSuccess true and fills the typed data. Any other value, or a
 * missing errorId, leaves the data unread and gives a failure response carrying the id, the
 * message and the content.
 */
package il.co.calrivia.server_responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseServerRequestResponseTest {

    private static GetContentPageResponse read(String answer) throws JSONException {
        // createResponse's result is cast back to GetContentPageResponse to reach the page.
        return (GetContentPageResponse) new GetContentPageResponse().createResponse(new JSONObject(answer));
    }

    @Test
    public void onlyErrorIdZeroIsASuccessAndOnlyASuccessReadsItsData() throws JSONException {
        GetContentPageResponse page = read("{\"errorId\":0,\"message\":\"\",\"content\":\"\",\"data\":{\"id\":3,\"title\":\"Terms of use\"}}");
        assertTrue(page.isSuccess());
        assertEquals("Terms of use", page.getContentPage().getTitle());

        // The data holds a title here too, so the null page shows the data was skipped because of
        // the error, not because it was missing.
        GetContentPageResponse failed = read("{\"errorId\":6,\"message\":\"Page not found\",\"content\":\"This page is not available.\",\"data\":{\"title\":\"x\"}}");
        assertFalse(failed.isSuccess());
        assertNull(failed.getContentPage());
        BaseServerRequestResponse.ServerRequestFailureResponse failure = failed.getServerRequestFailureResponse();
        assertEquals(6, failure.getErrorId());
        assertEquals("Page not found", failure.getResponseMessage());
        assertEquals("This page is not available.", failure.getContent());

        // an answer without an errorId is not taken for a success
        GetContentPageResponse unknown = read("{\"data\":{\"title\":\"x\"}}");
        assertFalse(unknown.isSuccess());
        // A missing errorId becomes -1 in the failure response.
        assertEquals(-1, unknown.getServerRequestFailureResponse().getErrorId());
    }
}
