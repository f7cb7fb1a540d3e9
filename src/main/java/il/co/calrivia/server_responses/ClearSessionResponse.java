/*
 * Envelope-only answer: an empty parseData makes success or failure the whole result, which is why
 * other requests reuse it.
 */
package il.co.calrivia.server_responses;

import org.json.JSONObject;

/**
 * Answer of "clearSession"; only success or failure matters.
 */
public class ClearSessionResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = 7719203648815620412L;

    @Override
    protected void parseData(JSONObject data) {
        // nothing to parse
    }
}
