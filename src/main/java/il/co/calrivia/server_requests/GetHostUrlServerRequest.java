/*
 * Defines the parameterless getHostUrl request. The base class receives only the name and options,
 * buildResponse turns the reply into a GetHostUrlResponse, and getType names the same class for
 * Gson.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.GetHostUrlResponse;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetHostUrlServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "getHostUrl";

    /**
     * Uses OptionsRequest(false, true) when the caller supplies no options of its own.
     */
    public GetHostUrlServerRequest(OnServerRequestDoneListener onServerRequestDoneListener) {
        this(new OptionsRequest(false, true), onServerRequestDoneListener);
    }

    public GetHostUrlServerRequest(OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, optionsRequest, onServerRequestDoneListener);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new GetHostUrlResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetHostUrlResponse>() {
        }.getType();
    }


}
