/*
 * Defines the parameterless validateVersion request. It passes only the name and options to the
 * base class and turns the JSON reply into a ValidateVersionResponse, and getType gives Gson that
 * same class.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.ValidateVersionResponse;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ValidateVersionServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "validateVersion";

    /**
     * Falls back to OptionsRequest(false, true) when no options are given.
     */
    public ValidateVersionServerRequest(OnServerRequestDoneListener onServerRequestDoneListener) {
        this(new OptionsRequest(false, true), onServerRequestDoneListener);
    }

    public ValidateVersionServerRequest(OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, optionsRequest, onServerRequestDoneListener);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new ValidateVersionResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<ValidateVersionResponse>() {
        }.getType();
    }
}
