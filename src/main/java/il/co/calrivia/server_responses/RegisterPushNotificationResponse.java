/*
 * Envelope-only answer: parseData ignores data, so isSuccess and the failure details are all it
 * offers; pushLog reuses it.
 */
package il.co.calrivia.server_responses;

import org.json.JSONObject;

/**
 * Answer of "registerPushNotification"; only success or failure matters.
 */
public class RegisterPushNotificationResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = -4406213750195562713L;

    @Override
    protected void parseData(JSONObject data) {
        // nothing to parse
    }
}
