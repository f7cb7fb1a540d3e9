package il.co.calrivia.data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseResponse;

import org.json.JSONObject;

/**
 * The signed-in user as the server sends it. Reads "id", "email", "firstName", "lastName",
 * "gender" (0 unknown, 1 male, 2 female), "developmentUrl", "showOptionToSendCallLog" and
 * "showToast", then lets subclasses read more in parseMoreParams. The id is also kept on disk
 * (FILE_NAME, "user_id") for code that runs without a parsed user.
 */
public class User extends BaseResponse {
    private static final long serialVersionUID = -3141725309416387427L;
    public static final String FILE_NAME = "User";
    private static final String KEY_USER_ID = "user_id";

    public enum GenderTypeEnum {
        UNKNOWN,
        MALE,
        FEMALE
    }

    private String id = "";
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private GenderTypeEnum gender = GenderTypeEnum.UNKNOWN;
    private String developmentUrl = "";
    private boolean showOptionToSendCallLog;
    private boolean showToast;

    @Override
    public BaseResponse createResponse(JSONObject json) {
        id = Parser.jsonParse(json, "id", Parser.createTempString());
        email = Parser.jsonParse(json, "email", Parser.createTempString());
        firstName = Parser.jsonParse(json, "firstName", Parser.createTempString());
        lastName = Parser.jsonParse(json, "lastName", Parser.createTempString());
        int genderIndex = Parser.jsonParse(json, "gender", GenderTypeEnum.UNKNOWN.ordinal());
        gender = genderIndex >= 0 && genderIndex < GenderTypeEnum.values().length
                ? GenderTypeEnum.values()[genderIndex] : GenderTypeEnum.UNKNOWN;
        developmentUrl = Parser.jsonParse(json, "developmentUrl", Parser.createTempString());
        showOptionToSendCallLog = Parser.jsonParse(json, "showOptionToSendCallLog", false);
        showToast = Parser.jsonParse(json, "showToast", false);
        if (!id.isEmpty()) {
            BaseApplication.getApp().writeToDisk(FILE_NAME, KEY_USER_ID, id);
        }
        parseMoreParams(json);
        return this;
    }

    /**
     * Hook for subclasses to read their own fields of the user object.
     */
    protected void parseMoreParams(JSONObject json) {
    }

    public boolean isLoggedIn() {
        return !id.isEmpty();
    }

    /**
     * @return the id of the last parsed user, or null when none was ever parsed
     */
    public String getUserIdFromFile() {
        return BaseApplication.getApp().readFromDisk(FILE_NAME, KEY_USER_ID);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public GenderTypeEnum getUserTypeEnum() {
        return gender;
    }

    public void setGender(GenderTypeEnum gender) {
        this.gender = gender != null ? gender : GenderTypeEnum.UNKNOWN;
    }

    /**
     * @return the server URL a developer may restart into, "" when there is none
     */
    public String getDevelopmentUrl() {
        return developmentUrl;
    }

    public boolean isShowOptionToSendCallLog() {
        return showOptionToSendCallLog;
    }

    public boolean isShowToast() {
        return showToast;
    }
}
