/*
 * Logs a user in by sending the email and password from a sign-up object. It returns a login
 * response that keeps those same credentials. The constructor builds the parameter map before the
 * superclass is created and stores the user and credentials. The response builder reads both of
 * these later, when the reply arrives.
 */
package il.co.calrivia.actograph.server_request;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.actograph.server_respond.IFeelLoginUserServerResponse;
import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.intefraces.IUser;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.LoginUserServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class IFeelLoginUserServerRequest extends LoginUserServerRequest {

    public static final String REQUEST_NAME = "loginUser";
    private IUser iUser;
    private SignUpUser signUpUser;

    public IFeelLoginUserServerRequest(SignUpUser signUpUser, IUser iUser, OnServerRequestDoneListener onServerRequestDoneListener) {
        // The parameters must come from a static helper, because instance fields cannot be used
        // before the super call finishes.
        super(getParams(signUpUser), onServerRequestDoneListener);
        this.iUser = iUser;
        this.signUpUser = signUpUser;
    }

    private static HashMap<String, String> getParams(SignUpUser signUpUser) {
        HashMap<String, String> params = new HashMap<>();
        // The email goes under the generic user identifier key, so the server matches the account
        // by email.
        params.put("user_identifier", signUpUser.getEmail());
        params.put("password", signUpUser.getPassword());
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // The cast relies on createResponse returning the same instance it was called on, which
        // carries the user passed to the constructor.
        IFeelLoginUserServerResponse loginUserResponse = (IFeelLoginUserServerResponse) new IFeelLoginUserServerResponse(iUser).createResponse(response);
        // the sent details are kept for the silent login
        loginUserResponse.setSignUpUser(signUpUser);
        return loginUserResponse;
    }

    @Override
    protected Type getType() {
        return new TypeToken<IFeelLoginUserServerResponse>() {
        }.getType();
    }
}
