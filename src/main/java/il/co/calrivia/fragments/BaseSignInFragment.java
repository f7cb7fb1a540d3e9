package il.co.calrivia.fragments;

import il.co.calrivia.managers.UserAccountManager;

/**
 * A sign-in screen: the user account manager listens for the e-mail and password it collects.
 */
public abstract class BaseSignInFragment extends BaseFragment {
    private UserAccountManager.OnSignInUserListener onSignInUserListener;

    public void setOnSignInUserListener(UserAccountManager.OnSignInUserListener onSignInUserListener) {
        this.onSignInUserListener = onSignInUserListener;
    }

    protected void signIn(String email, String password, UserAccountManager.LoginRequestCallback loginRequestCallback) {
        if (onSignInUserListener != null) {
            onSignInUserListener.onSignInUser(email, password, loginRequestCallback);
        }
    }
}
