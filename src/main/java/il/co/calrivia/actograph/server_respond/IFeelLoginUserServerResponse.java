/*
 * Login response that adds nothing of its own: the constructor hands the given user to
 * LoginUserResponse.
 */
package il.co.calrivia.actograph.server_respond;

import il.co.calrivia.intefraces.IUser;
import il.co.calrivia.server_responses.LoginUserResponse;

public class IFeelLoginUserServerResponse extends LoginUserResponse {

    public IFeelLoginUserServerResponse(IUser user) {
        super(user);
    }
}
