/*
 * Reuses LoginUserResponse unchanged, so the new user and the sent credentials are read the same
 * way.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.intefraces.IUser;

/**
 * Answer of "addUser": the new user is signed in, so it reads like a login answer.
 */
public class AddUserResponse extends LoginUserResponse {
    private static final long serialVersionUID = 3390251874406179922L;

    public AddUserResponse(IUser iUser) {
        super(iUser);
    }
}
