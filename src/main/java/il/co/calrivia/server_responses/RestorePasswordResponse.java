/*
 * Envelope-only answer: with parseData empty, callers check isSuccess or read the failure's
 * message and content.
 */
package il.co.calrivia.server_responses;

import org.json.JSONObject;

/**
 * Answer of "restorePassword"; only success or failure matters.
 */
public class RestorePasswordResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = 5148920377761340186L;

    @Override
    protected void parseData(JSONObject data) {
        // nothing to parse
    }
}
