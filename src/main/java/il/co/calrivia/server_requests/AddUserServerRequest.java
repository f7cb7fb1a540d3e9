/*
 * Server request that registers a new user through the "addUser" method. The constructor turns a
 * SignUpUser into POST parameters, with the credential fields chosen by registration type. The
 * parsed response gets the same SignUpUser attached. Responses of this request use LOCAL_SQL
 * storage instead of the base default.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.fragments.BaseSignUpFragment;
import il.co.calrivia.intefraces.IUser;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.AddUserResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class AddUserServerRequest extends BaseServerRequest
{
    /**
     * Passed to the base class as the method name, which is appended to the base URL and used as
     * the API method in the call log.
     */
    public static final String REQUEST_NAME = "addUser";
    private SignUpUser signUpUser;
    private IUser iUser;


    public AddUserServerRequest(SignUpUser signUpUser, IUser iUser, OnServerRequestDoneListener onServerRequestDoneListener)
    {
        // Delegates with a default OptionsRequest.
        this(signUpUser, new OptionsRequest(), iUser, onServerRequestDoneListener);
    }

    
    
    public AddUserServerRequest(SignUpUser signUpUser, OptionsRequest optionsRequest, IUser iUser, OnServerRequestDoneListener onServerRequestDoneListener)
    {
        // getParams is static because it runs inside the super call, before this instance's fields
        // are assigned.
        super(REQUEST_NAME, getParams(signUpUser), optionsRequest, onServerRequestDoneListener);
        this.signUpUser = signUpUser;
        this.iUser = iUser;
    }
    
    
    
    /**
     * The keys always sent are names, cellphone, email, birth timestamp, terms, ads consent and
     * udid. EMAIL registration adds "password"; FACEBOOK registration adds "fbid" and
     * "accessToken"; any other registration type adds neither set.
     */
    private static HashMap<String, String> getParams(SignUpUser signUpUser)
    {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("firstName", signUpUser.getName());
        hashMap.put("lastName", signUpUser.getLastName());
        hashMap.put("cellphone", signUpUser.getCellphone());
        hashMap.put("email", signUpUser.getEmail());
        // The timestamp is turned into a string by concatenation, so a value of 0 is sent as "0".
        hashMap.put("birthDateTs", signUpUser.getBirthDateTs() + "");

        if (signUpUser.getRegistrationType() == BaseSignUpFragment.RegistrationTypeEnum.EMAIL)
        {
            hashMap.put("password", signUpUser.getPassword());
        }
        else if (signUpUser.getRegistrationType() == BaseSignUpFragment.RegistrationTypeEnum.FACEBOOK)
        {
            hashMap.put("fbid", signUpUser.getFbid());
            hashMap.put("accessToken", signUpUser.getAccessToken());
        }
        // Booleans are sent as "1" for true and "0" for false.
        hashMap.put("terms", signUpUser.isAgreeToTerms() ? "1" : "0");
        hashMap.put("agreeGetAdvertisement", signUpUser.isAgreeGetAds() ? "1" : "0");
        hashMap.put("udid", signUpUser.getUuid());

        return hashMap;
    }
    
    
    
    @Override
    protected Type getType()
    {
        // The empty anonymous subclass of TypeToken keeps the generic type at runtime, so Gson can
        // rebuild an AddUserResponse from stored JSON.
        return new TypeToken<AddUserResponse>()
        {
        }.getType();
    }
    
    
    
    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject jsonObject)
    {
        // The prototype gets the IUser before parsing; the cast assumes createResponse returns an
        // AddUserResponse.
        AddUserResponse addUserResponse = new AddUserResponse(iUser);
        addUserResponse = (AddUserResponse) addUserResponse.createResponse(jsonObject);
        // The original sign-up data is attached after parsing, so listeners receive it alongside
        // the server's answer.
        addUserResponse.setSignUpUser(signUpUser);
        return addUserResponse;
    }

    @Override
    public StorageTypeEnum getStorageTypeEnum()
    {
        // Overrides the base default of SHARED_PREFERENCES.
        return StorageTypeEnum.LOCAL_SQL;
    }
}
