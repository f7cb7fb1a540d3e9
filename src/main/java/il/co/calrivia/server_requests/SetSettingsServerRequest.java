/*
 * Builds the setSettings request from device and app details. At construction, getParams collects
 * these into a map and adds a fixed language of "en" with lang_id "1". The base request carries
 * that map, with OptionsRequest(false, true) as the default options. The reply is parsed into a
 * SetSettingsResponse.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.SetSettingsResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class SetSettingsServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "setSettings";

    /**
     * Parameters arrive in the order resolution, email, application version, OS version, udid,
     * time zone. The map keys do not follow that order, and a HashMap keeps no order.
     */
    public SetSettingsServerRequest(String resolution, String email, String applicationVersion, String osVersion, String udid, String currentTimeZone, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(resolution, email, applicationVersion, osVersion, udid, currentTimeZone, new OptionsRequest(false, true), onServerRequestDoneListener);
    }

    public SetSettingsServerRequest(String resolution, String email, String applicationVersion, String osVersion, String udid, String currentTimeZone, OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, getParams(resolution, email, applicationVersion, osVersion, udid, currentTimeZone), optionsRequest, onServerRequestDoneListener);
    }

    private static HashMap<String, String> getParams(String resolution, String email, String applicationVersion, String osVersion, String udid, String currentTimeZone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", "en");
        params.put("lang_id", "1");
        params.put("timezone", currentTimeZone);
        params.put("resolution", resolution);
        params.put("application_version", applicationVersion);
        // Email is the only optional value: a null email leaves the key out, while every other
        // value is put even when it is null.
        if (email != null) {
            params.put("email", email);
        }
        params.put("OS_Version", osVersion);
        params.put("udid", udid);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new SetSettingsResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<SetSettingsResponse>() {
        }.getType();
    }
}
