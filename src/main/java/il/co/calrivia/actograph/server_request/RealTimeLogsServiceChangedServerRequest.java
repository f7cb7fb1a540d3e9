/*
 * Reports a change in the real-time logs service by flattening one stored log record into string
 * parameters keyed to the user's email. The server's reply is parsed into a blank response, so
 * callers only learn whether the call succeeded.
 */
package il.co.calrivia.actograph.server_request;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.actograph.data_base.entities.RealTimeLogs;
import il.co.calrivia.actograph.server_respond.IFeelBlankServerResponse;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class RealTimeLogsServiceChangedServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "realTimeLogsServiceChanged";

    public RealTimeLogsServiceChangedServerRequest(String email, RealTimeLogs realTimeLogs, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, getParams(email, realTimeLogs), onServerRequestDoneListener);
    }

    /**
     * Each value is turned into a string by appending an empty string. For example, an id of 42
     * becomes "42", and a null field becomes "null".
     */
    private static HashMap<String, String> getParams(String email, RealTimeLogs realTimeLogs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_identifier", email);
        params.put("id", realTimeLogs.getId() + "");
        // The mode is sent as its enum position, not its name. If the third constant is active,
        // "2" is sent, so reordering the enum changes what the server receives.
        params.put("mode", realTimeLogs.getMode().ordinal() + "");
        params.put("timeTs", realTimeLogs.getTimeTs() + "");
        params.put("createdDate", realTimeLogs.getCreatedDate() + "");
        // When there is no event, the key is left out entirely rather than sent as the text
        // "null".
        if (realTimeLogs.getEvent() != null)
            params.put("eventType", realTimeLogs.getEvent() + "");
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new IFeelBlankServerResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<IFeelBlankServerResponse>() {
        }.getType();
    }

}
