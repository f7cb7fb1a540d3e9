/*
 * Parses the "user" object of a successful answer into a User built by the IUser factory, then
 * lets that User fill itself from the JSON.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.data.User;
import il.co.calrivia.intefraces.IUser;

import org.json.JSONObject;

/**
 * An answer carrying the user in data "user", parsed into the User that IUser creates.
 */
public abstract class BaseUserResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = 1876093284711264103L;
    /**
     * Not serialized: the factory (a manager) is only needed while parsing.
     */
    private transient IUser iUser;
    private User user;

    public BaseUserResponse(IUser iUser) {
        this.iUser = iUser;
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject userJson = data.optJSONObject("user");
        // optJSONObject gives null for a missing or non-object "user", which leaves user null
        // instead of failing the parse.
        if (userJson != null) {
            user = iUser.createUser();
            user.createResponse(userJson);
        }
    }

    /**
     * @return the parsed user, or null when the answer held none
     */
    public User getUser() {
        return user;
    }
}
