/*
 * Adapts the shared general-declaration request to this app by swapping in its own response class.
 * The inherited request flow calls the two overrides here: one turns the server's JSON into a
 * response object, and the other gives the type token used for typed parsing.
 */
package il.co.calrivia.actograph.server_request;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.actograph.server_respond.IFeelGeneralDeclarationResponse;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.GeneralDeclarationServerRequest;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class IFeelGeneralDeclarationServerRequest extends GeneralDeclarationServerRequest {


    public IFeelGeneralDeclarationServerRequest(OnServerRequestDoneListener onServerRequestDoneListener) {
        super(onServerRequestDoneListener);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // A fresh response instance parses each reply, so no state carries over between calls.
        return new IFeelGeneralDeclarationResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        // The token names the base declaration response rather than the subclass built above, so
        // typed parsing targets the base fields.
        return new TypeToken<BaseGeneralDeclarationResponse>() {
        }.getType();
    }

}
