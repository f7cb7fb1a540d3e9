/*
 * Sign-in screen for study participants, built on the base sign-in fragment. The button checks
 * that both form fields are filled and only then calls the inherited signIn with the typed e-mail
 * and password. The callback shows a failure message under the form. Success does nothing on this
 * screen itself. Texts come from translation keys with string-resource alternatives.
 */
package il.co.calrivia.actograph.fragments;

import android.view.View;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.custom_views.EditTextFormView;
import il.co.calrivia.data.User;
import il.co.calrivia.fragments.BaseSignInFragment;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.managers.UserAccountManager;
import il.co.calrivia.widgets.InManageTextView;

/**
 * The participant signs in with the e-mail and password the study gave them.
 */
public class SignInFragment extends BaseSignInFragment {
	private static final String FRAGMENT_SIGN_IN_TITLE = "sign_in_title";
	private static final String FRAGMENT_SIGN_IN_EMAIL = "sign_in_email";
	private static final String FRAGMENT_SIGN_IN_PASSWORD = "sign_in_password";
	private static final String FRAGMENT_SIGN_IN_BTN = "sign_in_btn";
	private InManageTextView tvSignInTitle;
	private EditTextFormView etfEmail;
	private EditTextFormView etfPassword;
	private InManageTextView tvSignInBtn;
	private InManageTextView tvSignInError;

	@Override
	public String getFragmentSimpleName() {
		return getClass().getSimpleName();
	}

	@Override
	public IFeelApplication app() {
		return IFeelApplication.getApp();
	}

	@Override
	protected void initViews(View view) {
		tvSignInTitle = (InManageTextView) view.findViewById(R.id.tvSignInTitle);
		etfEmail = (EditTextFormView) view.findViewById(R.id.etfEmail);
		etfPassword = (EditTextFormView) view.findViewById(R.id.etfPassword);
		tvSignInBtn = (InManageTextView) view.findViewById(R.id.tvSignInBtn);
		tvSignInError = (InManageTextView) view.findViewById(R.id.tvSignInError);
	}

	@Override
	protected void initTexts(Translations texts) {
		tvSignInTitle.setText(texts.getTranslation(FRAGMENT_SIGN_IN_TITLE, R.string.sign_in_title));
		etfEmail.setSubjectText(texts.getTranslation(FRAGMENT_SIGN_IN_EMAIL, R.string.sign_in_email));
		etfPassword.setSubjectText(texts.getTranslation(FRAGMENT_SIGN_IN_PASSWORD, R.string.sign_in_password));
		tvSignInBtn.setText(texts.getTranslation(FRAGMENT_SIGN_IN_BTN, R.string.sign_in_btn));
	}

	@Override
	protected void initListeners() {
		tvSignInBtn.setOnClickListener(view -> {
			// both checks run, so each empty field shows its own message
			boolean isEmailFilled = etfEmail.isFieldNotEmpty();
			boolean isPasswordFilled = etfPassword.isFieldNotEmpty();
			if (isEmailFilled && isPasswordFilled) {
				// The previous error is removed before a new request, so only the latest failure
				// is shown.
				tvSignInError.setText("");
				// Nothing is sent while either field is empty, and the old error text then stays
				// as it was.
				signIn(etfEmail.getText(), etfPassword.getText(), new UserAccountManager.LoginRequestCallback() {
					@Override
					public void onLoginSuccess(User loggedInUser) {
					}

					@Override
					public void onLoginFailure(String error) {
						// The error text from the failure callback is shown exactly as received.
						tvSignInError.setText(error);
					}
				});
			}
		});
	}

	@Override
	protected int getContentResource() {
		return R.layout.fragment_sign_in;
	}
}
