/*
 * Adds nothing to BaseUserResponse; the updated user is parsed from data "user" through the IUser
 * factory.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.intefraces.IUser;

/**
 * Answer of "editUserInformation": the user as updated.
 */
public class EditUserInformationResponse extends BaseUserResponse {
    private static final long serialVersionUID = -1735599418021654278L;

    public EditUserInformationResponse(IUser iUser) {
        super(iUser);
    }
}
