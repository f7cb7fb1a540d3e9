/*
 * Builds the loginUser request from a SignUpUser. At construction, getParams picks either Facebook
 * or email credentials. When the reply comes back, buildResponse creates a LoginUserResponse with
 * the stored IUser and attaches the same SignUpUser to it. The storage type is always reported as
 * LOCAL_SQL.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.fragments.BaseSignUpFragment;
import il.co.calrivia.intefraces.IUser;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.LoginUserResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginUserServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "loginUser";

    /**
     * Both fields are set only by the public constructors, and both are read in buildResponse.
     */
    private SignUpUser signUpUser;
    private IUser iUser;

    public LoginUserServerRequest(SignUpUser signUpUser, IUser iUser, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(signUpUser, new OptionsRequest(), iUser, onServerRequestDoneListener);
    }

    public LoginUserServerRequest(SignUpUser signUpUser, OptionsRequest optionsRequest, IUser iUser, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, getParams(signUpUser), optionsRequest, onServerRequestDoneListener);
        this.signUpUser = signUpUser;
        this.iUser = iUser;
    }

    /**
     * Takes a ready-made parameter map. On this path signUpUser and iUser stay null, so
     * buildResponse passes null to LoginUserResponse and to setSignUpUser.
     */
    protected LoginUserServerRequest(HashMap<String, String> params,OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, params,onServerRequestDoneListener);
    }

    private static HashMap<String, String> getParams(SignUpUser signUpUser) {
        HashMap<String, String> params = new HashMap<>();
        // A FACEBOOK registration sends fbid and accessToken. Any other type, including null,
        // sends email and password. The udid is added in both cases.
        if (signUpUser.getRegistrationType() == BaseSignUpFragment.RegistrationTypeEnum.FACEBOOK) {
            params.put("fbid", signUpUser.getFbid());
            params.put("accessToken", signUpUser.getAccessToken());
        } else {
            params.put("email", signUpUser.getEmail());
            params.put("password", signUpUser.getPassword());
        }
        params.put("udid",signUpUser.getUuid());
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        LoginUserResponse loginUserResponse = (LoginUserResponse) new LoginUserResponse(iUser).createResponse(response);
        loginUserResponse.setSignUpUser(signUpUser);
        return loginUserResponse;
    }

    @Override
    protected Type getType() {
        return new TypeToken<LoginUserResponse>() {
        }.getType();
    }

    @Override
    public StorageTypeEnum getStorageTypeEnum() {
        return StorageTypeEnum.LOCAL_SQL;
    }
}
