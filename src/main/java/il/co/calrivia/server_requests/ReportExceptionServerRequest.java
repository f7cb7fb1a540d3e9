/*
 * Sends a crash report as the single message parameter of reportException. It runs silently, with
 * retries kept on by the two-argument OptionsRequest. The reply is read as a ClearSessionResponse
 * because only success or failure matters.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.ClearSessionResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request named "reportException" with the crash report as message. No progress or error dialog.
 * The answer carries no data.
 */
public class ReportExceptionServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "reportException";

    public ReportExceptionServerRequest(String message, OnServerRequestDoneListener onServerRequestDoneListener) {
        // Both dialogs are off, so a failed report shows nothing to the user.
        super(REQUEST_NAME, getParams(message), new OptionsRequest(false, false), onServerRequestDoneListener);
    }

    private static HashMap<String, String> getParams(String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // ClearSessionResponse parses no data, which fits an answer that carries none.
        return new ClearSessionResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<ClearSessionResponse>() {
        }.getType();
    }
}
