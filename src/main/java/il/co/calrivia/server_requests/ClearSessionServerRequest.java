/*
 * Defines the clearSession request. It sends no parameters of its own, only the request name and
 * options, and buildResponse turns the server's JSON reply into a ClearSessionResponse. getType
 * gives Gson a type token for that same class.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.ClearSessionResponse;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ClearSessionServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "clearSession";

    /**
     * Same as the two-argument constructor, with the options fixed at OptionsRequest(false, true).
     */
    public ClearSessionServerRequest(OnServerRequestDoneListener onServerRequestDoneListener) {
        this(new OptionsRequest(false, true), onServerRequestDoneListener);
    }

    public ClearSessionServerRequest(OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, optionsRequest, onServerRequestDoneListener);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new ClearSessionResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<ClearSessionResponse>() {
        }.getType();
    }
}
