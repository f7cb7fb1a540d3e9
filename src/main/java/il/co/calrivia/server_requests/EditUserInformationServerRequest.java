/*
 * Builds the editUserInformation request from a SignUpUser. At construction, getParams turns the
 * user's fields into a string map, and that map is handed to the base request. When the reply
 * arrives, buildResponse wraps it in an EditUserInformationResponse that holds the IUser given to
 * the constructor. Null fields are left out, so the server gets only the values that were set.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.fragments.BaseSignUpFragment;
import il.co.calrivia.intefraces.IUser;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.AddUserResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.EditUserInformationResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class EditUserInformationServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "editUserInformation";
    /**
     * Kept only so buildResponse can pass it to the response object; it is never sent to the
     * server.
     */
    private final IUser iUser;

    public EditUserInformationServerRequest(SignUpUser signUpUser, IUser iUser, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(signUpUser, new OptionsRequest(), iUser, onServerRequestDoneListener);
    }

    public EditUserInformationServerRequest(SignUpUser signUpUser, OptionsRequest optionsRequest, IUser iUser, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, getParams(signUpUser), optionsRequest, onServerRequestDoneListener);
        this.iUser = iUser;
    }

    /**
     * Each Boolean flag has three states: null leaves the key out, true sends "1" and false sends
     * "0". For example, agreeGetAds = FALSE gives agreeGetAdvertisement=0. signUpUser itself must
     * not be null.
     */
    public static HashMap<String, String> getParams(SignUpUser signUpUser) {
        HashMap<String, String> params = new HashMap<>();
        if (signUpUser.getName() != null) {
            params.put("firstName", signUpUser.getName());
        }
        if (signUpUser.getLastName() != null) {
            params.put("lastName", signUpUser.getLastName());
        }
        if (signUpUser.getCellphone() != null) {
            params.put("cellphone", signUpUser.getCellphone());
        }
        if (signUpUser.isAgreeGetAds() != null) {
            params.put("agreeGetAdvertisement", signUpUser.isAgreeGetAds() ? "1" : "0");
        }
        if (signUpUser.isAgreeGetSystemEmails() != null) {
            params.put("agreeGetSystemEmails", signUpUser.isAgreeGetSystemEmails() ? "1" : "0");
        }
        if (signUpUser.isRegisterPush() != null) {
            params.put("pushSetting", signUpUser.isRegisterPush() ? "1" : "0");
        }
        // The password is sent only for EMAIL registrations. Unlike the fields above, it is added
        // without a null check, so a null password becomes a null value in the map.
        if (signUpUser.getRegistrationType() == BaseSignUpFragment.RegistrationTypeEnum.EMAIL) {
            params.put("password", signUpUser.getPassword());
        }
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new EditUserInformationResponse(iUser).createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<AddUserResponse>() {
        }.getType();
    }
}
