/*
 * Logout request with no parameters and default options; the reply is read into
 * ClearSessionResponse because only its success flag matters.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.ClearSessionResponse;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Request named "logout" with no parameters; the answer carries no data, so it is read like the
 * clearSession answer.
 */
public class LogoutServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "logout";

    public LogoutServerRequest(OnServerRequestDoneListener onServerRequestDoneListener) {
        // Uses the two-argument BaseServerRequest constructor, so no params map or OptionsRequest
        // is passed here.
        super(REQUEST_NAME, onServerRequestDoneListener);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // ClearSessionResponse parses no data, so only the envelope's errorId, message and content
        // are kept.
        return new ClearSessionResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<ClearSessionResponse>() {
        }.getType();
    }
}
