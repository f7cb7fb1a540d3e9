/*
 * Sends a free-text contact message to the server as a single parameter and wraps the reply in a
 * contact-specific response object.
 */
package il.co.calrivia.actograph.server_request;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.actograph.server_respond.SendContactServerResponse;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class SendContactServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "sendContact";

    public SendContactServerRequest(String message, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, getParams(message), onServerRequestDoneListener);
    }

    private static HashMap<String, String> getParams(String message) {
        HashMap<String, String> params = new HashMap<>();
        // The message goes into the map unchanged. A null message becomes a null value, and how
        // that is encoded is left to the base request.
        params.put("message", message);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // A new response object parses each reply, so results from earlier sends never leak into
        // later ones.
        return new SendContactServerResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<SendContactServerResponse>() {
        }.getType();
    }
}
