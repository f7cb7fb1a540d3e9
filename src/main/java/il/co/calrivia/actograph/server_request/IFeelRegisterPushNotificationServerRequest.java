/*
 * Registers a device token and device id for push notifications, and adds the device model as an
 * extra parameter. The short constructor fills in default options and passes everything to the
 * full one. The full one lets the base request hold the token and id, then appends the model.
 * Replies are parsed into the generic push-registration response.
 */
package il.co.calrivia.actograph.server_request;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.OptionsRequest;
import il.co.calrivia.server_requests.RegisterPushNotificationServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.RegisterPushNotificationResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class IFeelRegisterPushNotificationServerRequest extends RegisterPushNotificationServerRequest {

    public IFeelRegisterPushNotificationServerRequest(String deviceToken, String udid, String deviceModel, OnServerRequestDoneListener onServerRequestDoneListener) {
        // When callers do not choose options, this constructor supplies OptionsRequest(false,
        // true) and routes through the full constructor, so both paths add the device model.
        this(deviceToken, udid, deviceModel, new OptionsRequest(false, true), onServerRequestDoneListener);
    }

    public IFeelRegisterPushNotificationServerRequest(String deviceToken, String udid, String deviceModel, OptionsRequest options, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(deviceToken, udid, options, onServerRequestDoneListener);
        // The model is added after super returns, because the inherited constructor only accepts
        // the token and id. The parameter map must already exist at that point.
        addParam("deviceModel", deviceModel);
    }

    private static HashMap<String, String> getParams(String deviceToken, String udid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceToken", deviceToken);
        params.put("udid", udid);
        return params;
    }

    @Override
    public void addParam(String key, String value) {
        super.addParam(key, value);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // No app-specific response subclass is used here; the shared push-registration response
        // handles the reply.
        return new RegisterPushNotificationResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        // The type token matches the object built in buildResponse, so typed and JSON parsing
        // agree.
        return new TypeToken<RegisterPushNotificationResponse>() {
        }.getType();
    }
}
