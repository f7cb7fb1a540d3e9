/*
 * Builds the pushLog request. getParams flattens message, uuid and the exception flag into string
 * parameters, and the base request sends them without dialogs. The reply becomes a
 * RegisterPushNotificationResponse, whose only meaning is success or failure.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.RegisterPushNotificationResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request named "pushLog" with message, uuid and isException ("1" or "0"). It runs in the
 * background: no progress or error dialog. The answer carries no data.
 */
public class PushLogServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "pushLog";

    public PushLogServerRequest(String message, String uuid, boolean isException, OnServerRequestDoneListener onServerRequestDoneListener) {
        // OptionsRequest(false, false) still retries, since the two-argument constructor passes
        // shouldRetry as true.
        super(REQUEST_NAME, getParams(message, uuid, isException), new OptionsRequest(false, false), onServerRequestDoneListener);
    }

    private static HashMap<String, String> getParams(String message, String uuid, boolean isException) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);
        params.put("uuid", uuid);
        // The server gets the boolean as text: true becomes "1", false becomes "0".
        params.put("isException", isException ? "1" : "0");
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // Reuses the push registration answer type because it parses no data.
        return new RegisterPushNotificationResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<RegisterPushNotificationResponse>() {
        }.getType();
    }
}
