/*
 * Defines the registerPushNotification request. It sends the device token and udid as two
 * parameters and parses the reply into a RegisterPushNotificationResponse. Its REQUEST_NAME is
 * private, so other classes cannot refer to this request through that constant.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.RegisterPushNotificationResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterPushNotificationServerRequest extends BaseServerRequest {

    private static final String REQUEST_NAME = "registerPushNotification";

    /**
     * Defaults the options to OptionsRequest(false, true).
     */
    public RegisterPushNotificationServerRequest(String deviceToken, String udid, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(deviceToken, udid, new OptionsRequest(false, true), onServerRequestDoneListener);
    }

    public RegisterPushNotificationServerRequest(String deviceToken, String udid, OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, getParams(deviceToken, udid), optionsRequest, onServerRequestDoneListener);
    }

    /**
     * Both values are put in the map as given, so null arguments become null values instead of
     * being left out.
     */
    private static HashMap<String, String> getParams(String deviceToken, String udid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceToken", deviceToken);
        params.put("udid", udid);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new RegisterPushNotificationResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<RegisterPushNotificationResponse>() {
        }.getType();
    }
}
