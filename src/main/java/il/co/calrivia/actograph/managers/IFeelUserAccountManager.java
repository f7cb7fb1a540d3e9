package il.co.calrivia.actograph.managers;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.fragments.SignInFragment;
import il.co.calrivia.actograph.server_request.IFeelLoginUserServerRequest;
import il.co.calrivia.actograph.server_request_data.IFeelUser;
import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.data.User;
import il.co.calrivia.fragments.BaseSignInFragment;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.managers.UserAccountManager;
import il.co.calrivia.server_requests.LoginUserServerRequest;
import il.co.calrivia.server_requests.OptionsRequest;

/**
 * The study's participants: users are IFeelUsers, the login process shows the sign-in screen, and
 * logins go out as the app's login request.
 */
public class IFeelUserAccountManager extends UserAccountManager {

	private IFeelUserAccountManager(IFeelApplication app) {
		super(app);
	}

	public static UserAccountManager getInstance(IFeelApplication app) {
		if (userAccountManager == null)
			userAccountManager = new IFeelUserAccountManager(app);
		return userAccountManager;
	}

	@Override
	public User createUser() {
		return new IFeelUser();
	}

	@Override
	protected BaseSignInFragment createSignInFragment() {
		return new SignInFragment();
	}

	@Override
	protected void onStartProcessAfterTryToLogIn() {
		pushSignInFragment();
	}

	@Override
	protected LoginUserServerRequest createLoginUserServerRequest(SignUpUser signUpUser, OptionsRequest optionsRequest,
																  OnServerRequestDoneListener onServerRequestDoneListener) {
		LoginUserServerRequest loginUserServerRequest = new IFeelLoginUserServerRequest(signUpUser, this, onServerRequestDoneListener);
		loginUserServerRequest.setOptionsRequest(optionsRequest);
		return loginUserServerRequest;
	}
}
