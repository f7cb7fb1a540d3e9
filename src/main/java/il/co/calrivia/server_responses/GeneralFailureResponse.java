/*
 * Used when no server answer exists; createGeneralFailureRequest builds the failure directly,
 * without parsing any JSON.
 */
package il.co.calrivia.server_responses;

import org.json.JSONObject;

/**
 * Failure used when no server answer could be had (network error, retries used up): errorId -1,
 * empty message and content.
 */
public class GeneralFailureResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = 4402785106218357711L;

    @Override
    protected void parseData(JSONObject data) {
        // a general failure carries no data
    }

    public ServerRequestFailureResponse createGeneralFailureRequest() {
        // Same errorId as an unparsed answer or one without errorId, so callers can't tell them
        // apart by code.
        return new ServerRequestFailureResponse(GENERAL_FAILURE_ERROR_ID, "", "");
    }
}
