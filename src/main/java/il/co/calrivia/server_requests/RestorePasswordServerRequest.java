/*
 * Defines the restorePassword request, which sends a single email parameter and maps the reply to
 * a RestorePasswordResponse. Its short constructor uses a no-argument OptionsRequest, not the
 * OptionsRequest(false, true) default that several sibling requests use.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.RestorePasswordResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class RestorePasswordServerRequest extends BaseServerRequest {

    private static final String REQUEST_NAME = "restorePassword";

    public RestorePasswordServerRequest(String email, OnServerRequestDoneListener onServerRequestDoneListener) {
        // Callers that need other options must use the three-argument constructor.
        this(email, new OptionsRequest(), onServerRequestDoneListener);
    }

    public RestorePasswordServerRequest(String email, OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, getParams(email), optionsRequest, onServerRequestDoneListener);
    }

    /**
     * Holds only the email key; a null email is kept as a null value, not dropped.
     */
    private static HashMap<String, String> getParams(String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new RestorePasswordResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<RestorePasswordResponse>() {
        }.getType();
    }
}
