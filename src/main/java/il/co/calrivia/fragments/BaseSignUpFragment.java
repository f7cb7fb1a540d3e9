package il.co.calrivia.fragments;

import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.managers.UserAccountManager;

/**
 * A sign-up screen: the user account manager listens for the new user it collects and for a
 * request to read the terms of use.
 */
public abstract class BaseSignUpFragment extends BaseFragment {
    private UserAccountManager.OnReadTermsOfUseListener onReadTermsOfUseListener;
    private UserAccountManager.OnSignUpUserListener onSignUpUserListener;

    public void setOnReadTermsOfUse(UserAccountManager.OnReadTermsOfUseListener onReadTermsOfUseListener) {
        this.onReadTermsOfUseListener = onReadTermsOfUseListener;
    }

    public void setOnSignUpUserListener(UserAccountManager.OnSignUpUserListener onSignUpUserListener) {
        this.onSignUpUserListener = onSignUpUserListener;
    }

    protected void readTermsOfUse(SignUpUser signUpUser) {
        if (onReadTermsOfUseListener != null) {
            onReadTermsOfUseListener.onReadTermsOfUse(signUpUser);
        }
    }

    protected void signUp(SignUpUser signUpUser) {
        if (onSignUpUserListener != null) {
            onSignUpUserListener.onSignUpUser(signUpUser);
        }
    }

    public enum RegistrationTypeEnum {
        EMAIL,
        FACEBOOK
    }
}
