/*
 * Defines the generalDeclaration request, which carries no parameters and maps the reply to a
 * BaseGeneralDeclarationResponse. Unlike the other requests in this package, it marks itself for
 * COMPLEX storage.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GeneralDeclarationServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "generalDeclaration";

    public GeneralDeclarationServerRequest(OnServerRequestDoneListener onServerRequestDoneListener) {
        this(new OptionsRequest(false, true), onServerRequestDoneListener);
    }

    /**
     * This constructor is private, so every instance comes through the public constructor with
     * OptionsRequest(false, true). The storage type is set after super returns, because the base
     * constructor must run first.
     */
    private GeneralDeclarationServerRequest(OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, optionsRequest, onServerRequestDoneListener);
        setStorageTypeEnum(StorageTypeEnum.COMPLEX);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new BaseGeneralDeclarationResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseGeneralDeclarationResponse>() {
        }.getType();
    }
}
