/*
 * signUpUser is not parsed from the JSON, so it stays null until setSignUpUser is called; the user
 * itself comes from BaseUserResponse.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.intefraces.IUser;

/**
 * Answer of "loginUser": the user, plus the credentials that were sent (set by the request).
 */
public class LoginUserResponse extends BaseUserResponse {
    private static final long serialVersionUID = -6652094720184765712L;
    private SignUpUser signUpUser;

    public LoginUserResponse(IUser iUser) {
        super(iUser);
    }

    public SignUpUser getSignUpUser() {
        return signUpUser;
    }

    public void setSignUpUser(SignUpUser signUpUser) {
        this.signUpUser = signUpUser;
    }
}
