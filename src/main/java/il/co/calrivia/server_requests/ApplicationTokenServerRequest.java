/*
 * Builds the applicationToken request from the androidId and parses its reply through
 * ApplicationTokenResponse. buildResponse and getType are the hooks the BaseServerRequest
 * machinery calls when the answer arrives. applicationToken() reads the token from session data
 * rather than from this request.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.ApplicationTokenResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request named "applicationToken" with the device's androidId. The reply is parsed into
 * ApplicationTokenResponse.
 */
public class ApplicationTokenServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "applicationToken";

    public ApplicationTokenServerRequest(String androidId, OnServerRequestDoneListener onServerRequestDoneListener) {
        // OptionsRequest(false, true) means no progress dialog, an error dialog shown, and retries
        // on.
        super(REQUEST_NAME, getParams(androidId), new OptionsRequest(false, true), onServerRequestDoneListener);
    }

    private static HashMap<String, String> getParams(String androidId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("androidId", androidId);
        return params;
    }

    /**
     * @return the token this run received, null before the applicationToken answer
     */
    public static String applicationToken() {
        return BaseApplication.getApp().getSessionData().getApplicationToken();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new ApplicationTokenResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the declared
        // response type is ApplicationTokenResponse.
        return new TypeToken<ApplicationTokenResponse>() {
        }.getType();
    }
}
