/*
 * Factory hook that BaseUserResponse calls to get the User it fills while parsing.
 */
package il.co.calrivia.intefraces;

import il.co.calrivia.data.User;

/**
 * Creates the User instances that user responses are parsed into, so an app can use its own User
 * subclass.
 */
public interface IUser {

    User createUser();
}
