/*
 * Runs the login process as a lazily created singleton process manager and holds the current User,
 * telling registered listeners when it is replaced. Login, sign-up, edit-profile, password-restore
 * and logout each queue a server request; the login and sign-up success callbacks save credentials
 * to disk, swap the User and jump the process to its last step. When the request manager reports a
 * login error for a request, that request is held, the login process starts, and a finish that is
 * not cancelled queues the request again. Silent login rebuilds credentials from disk, and a
 * second group of methods keeps millisecond timestamps and flags in the IS_SENT_S3 preference
 * store.
 */
package il.co.calrivia.managers;

import android.os.Bundle;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.base.BaseEncryption;
import il.co.calrivia.base.PushFragmentOption;
import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.data.User;
import il.co.calrivia.fragments.BaseSignInFragment;
import il.co.calrivia.fragments.BaseSignUpFragment;
import il.co.calrivia.intefraces.IUser;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_request_data.Facebook;
import il.co.calrivia.server_requests.AddUserServerRequest;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_requests.EditUserInformationServerRequest;
import il.co.calrivia.server_requests.LoginUserServerRequest;
import il.co.calrivia.server_requests.LogoutServerRequest;
import il.co.calrivia.server_requests.OptionsRequest;
import il.co.calrivia.server_requests.RestorePasswordServerRequest;
import il.co.calrivia.server_responses.AddUserResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.BaseUserResponse;
import il.co.calrivia.server_responses.LoginUserResponse;
import il.co.calrivia.utils.DeviceUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * @Description: when user logged in without success, onLoggedInUser() method is not called but
 * onStartProcess(). So each child must override onStartProcessAfterTryToLogIn() to use its variables and
 * do its stuff.
 */
public class UserAccountManager extends BaseProcessManager implements IUser {

    /**
     * Step indices handed to BaseProcessManager: the process opens at step 1, and reaching step 2
     * means login is done, which onStartProcess and onLoggedInUser jump to directly.
     */
    private static final int LAST_STEP_FINISHED_LOGIN = 2;
    private static final int FIRST_STEP_CHECK_LOGIN = 1;
    public static final String INSTALL_TIME_VERSION_5_9 = "install_time_version_5_9";
    public static final String IS_SENT_S3 = "is_sent_s3";
    public static final String LAST_ZIP_FILE_SENT_TS = "last_zip_file_sent_ts";
    /**
     * Keys from here down name values in preference stores; the S3 and DB keys are all read and
     * written inside the IS_SENT_S3 store, not FILE_NAME.
     */
    private static final String LAST_DB_UPDATE = "last_db_update";
    private static final String IS_UPDATE_LAST_ZIP_TS_SUCCESS = "is_update_last_zip_ts_success";
    /**
     * Despite the name, this key holds the registration type's ordinal for every registration
     * type, written by saveUserDetailsToDisk and removed on logout.
     */
    private static final String FACEBOOK = "facebook";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String USER_EMAIL = "user_email";
    public static final String S3_UPLOADING_PROCESS_STARTED = "s3_uploading_started";
    /**
     * Store name for the saved email, password and registration type.
     */
    public static final String FILE_NAME = "UserAccountManager";
    /**
     * Lazily created by getUser, so callers of getUser never see null; init clears it back to
     * null.
     */
    private User user;
    protected static UserAccountManager userAccountManager;
    private Set<OnUserUpdatedListener> onUserUpdatedListeners;
    /**
     * At most one request is held; a second login error before the process finishes overwrites the
     * first, and sendLoginErrorRequest clears it after queueing.
     */
    private BaseServerRequest lastRequestBeforeStartLogin;
    /**
     * Registered in init, so login errors are caught only after init has run on this instance.
     */
    private BaseRequestManager.OnLoginErrorRequestListener onLoginErrorRequestListener = new BaseRequestManager.OnLoginErrorRequestListener() {
        @Override
        public void onLoginErrorRequest(BaseServerRequest serverRequest) {
            // Held first so the request is in place before the login process begins and can later
            // finish.
            lastRequestBeforeStartLogin = serverRequest;
            app().getAppManager().startProcess(BaseAppManager.ProcessTypeEnum.LOGIN_PROCESS);
        }
    };

    protected UserAccountManager(BaseApplication app) {
        super(app);
    }

    /**
     * The static field is cleared by reset, so the next call after reset builds a fresh manager
     * with the given app.
     */
    public static UserAccountManager getInstance(BaseApplication app) {
        if (userAccountManager == null) {
            userAccountManager = new UserAccountManager(app);
        }
        return userAccountManager;
    }

    @Override
    public User createUser() {
        return new User();
    }

    @Override
    public void reset() {
        super.reset();
        // Dropping the static reference makes getInstance build a new manager next time.
        userAccountManager = null;
    }

    @Override
    public BaseAppManager.ProcessTypeEnum getProcessType() {
        return BaseAppManager.ProcessTypeEnum.LOGIN_PROCESS;
    }

    @Override
    public void init() {
        // Must run before add/removeOnUserUpdatedListener, because the listener set is created
        // here; a HashSet ignores a listener added twice.
        super.init();
        this.user = null;
        onUserUpdatedListeners = new HashSet<>();
        app().getRequestManager().addOnLoginErrorRequestListeners(onLoginErrorRequestListener);
    }

    public void addOnUserUpdatedListener(OnUserUpdatedListener onUserUpdatedListener) {
        // Null listeners are skipped so notifyUserChanged can call every entry without a check.
        if (onUserUpdatedListener != null) {
            this.onUserUpdatedListeners.add(onUserUpdatedListener);
        }
    }

    public void removeOnUserUpdatedListener(OnUserUpdatedListener onUserUpdatedListener) {
        this.onUserUpdatedListeners.remove(onUserUpdatedListener);
    }

    @Override
    protected void onStartProcess() {
        super.onStartProcess();
        // A user already logged in skips the sign-in UI and goes straight to step 2, finishing the
        // process; otherwise the subclass hook decides what to show.
        if (getUser().isLoggedIn()) {
            jumpToStep(getLastStep());
        } else {
            onStartProcessAfterTryToLogIn();
        }
    }

    @Override
    protected void onFinishProcess(boolean isCancelled, Bundle data) {
        super.onFinishProcess(isCancelled, data);
        // Only a finished login re-sends the held request; a cancelled one leaves it held until
        // the next finish or overwrite.
        if (!isCancelled) {
            sendLoginErrorRequest();
        }
    }

    /**
     * Re-queues the held request once and then drops it. It is re-sent when the login process
     * reaches its last step (BaseAppManager finishes it with false) and not when it is cancelled.
     */
    private void sendLoginErrorRequest() {
        if (lastRequestBeforeStartLogin != null) {
            app().getRequestManager().addToRequestQueue(lastRequestBeforeStartLogin);
            lastRequestBeforeStartLogin = null;
        }
    }

    public User getUser() {
        // Hands out a blank User from createUser instead of null, so isLoggedIn checks elsewhere
        // can run before any login.
        if (user == null) {
            user = createUser();
        }
        return user;
    }

    private void setUser(User user) {
        this.user = user;
        // A null argument is replaced by a fresh blank User through getUser, since user was just
        // set to null; listeners then get that blank User rather than null.
        if (this.user == null) {
            this.user = getUser();
        }
        notifyUserChanged();
    }

    public void notifyUserChanged() {
        // Guards calls before init, when the set does not exist yet; iteration order of the
        // HashSet is unspecified.
        if (onUserUpdatedListeners != null) {
            for (OnUserUpdatedListener onUserUpdatedListener : onUserUpdatedListeners) {
                onUserUpdatedListener.onUserUpdated(user);
            }
        }
    }

    @Override
    public int getStartStep() {
        return FIRST_STEP_CHECK_LOGIN;
    }

    @Override
    public int getLastStep() {
        return LAST_STEP_FINISHED_LOGIN;
    }

    protected void onSignUpUserListener() {
    }

    protected void onStartProcessAfterTryToLogIn() {
    }

    protected void showReadTermsOfUse(SignUpUser signUpUser) {
    }

    public interface OnUserUpdatedListener {
        void onUserUpdated(User user);
    }

    /**
     * Order matters: the user is stored and listeners notified before the push registration and
     * the jump to step 2, which ends the process and triggers the held request.
     */
    protected void onLoggedInUser(User user) {
        setUser(user);
        app().getNotificationTokenManager().sendPushRegisterNotificationRequest(null);
        jumpToStep(LAST_STEP_FINISHED_LOGIN);
    }


    /**
     * Success needs a non-null user whose isLoggedIn is true; any other case, including a null
     * user, goes to onLoginFailure with errorContent. A null callback makes this a no-op.
     */
    protected void notifyLoggedInUser(LoginRequestCallback isLoggedInCallback, User user
            , String errorContent) {
        if (isLoggedInCallback != null) {
            if (user != null && user.isLoggedIn()) {
                isLoggedInCallback.onLoginSuccess(user);
            } else {
                isLoggedInCallback.onLoginFailure(errorContent);
            }
        }
    }

    /**
     * Three outcomes: an already logged-in user is reported at once; missing email or password
     * reports the current user (a failure unless logged in) except when the type is FACEBOOK,
     * where no callback fires; otherwise a silent request is queued. Example: email stored but
     * password null gives a type EMAIL user from createSignUpUserForSilentLogin, so the callback
     * gets onLoginFailure("").
     */
    public void sendSilentLoginRequest(LoginRequestCallback isLoggedInCallback) {

        // Built before the checks, so the disk reads run even when the user is already logged in.
        SignUpUser signUpUser = createSignUpUserForSilentLogin();

        if (getUser().isLoggedIn()) { // User already logged in
            notifyLoggedInUser(isLoggedInCallback, getUser(), "");
        } else if (signUpUser.getEmail() == null || signUpUser.getPassword() == null) {
            if (signUpUser.getRegistrationType() == null || signUpUser.getRegistrationType() != BaseSignUpFragment.RegistrationTypeEnum.FACEBOOK) {
                notifyLoggedInUser(isLoggedInCallback, getUser(), "");
            }
        } else {
            sendSilentLoggingInRequest(signUpUser, isLoggedInCallback);
        }
    }

    /**
     * Reads email and password from FILE_NAME, then the "v" store, then the "m" store, moving on
     * only while email is still null; the password comes from the same store as the email, so it
     * may be null even when email is found.
     */
    public SignUpUser createSignUpUserForSilentLogin() {
        String email = app().readFromDisk(FILE_NAME, USER_EMAIL);
        String password = app().readFromDisk(FILE_NAME, PASSWORD);
        if (email == null) {
            email = app().readFromDisk("v", USER_EMAIL);
            password = app().readFromDisk("v", PASSWORD);
        }
        if (email == null) {
            email = app().readFromDisk("m", USER_EMAIL);
            password = app().readFromDisk("m", PASSWORD);
        }

        SignUpUser signUpUser = new SignUpUser();
        signUpUser.setEmail(email);
        signUpUser.setPassword(password);

        // The type is fixed to EMAIL here regardless of what was stored under the FACEBOOK key.
        signUpUser.setRegistrationType(BaseSignUpFragment.RegistrationTypeEnum.EMAIL);
        return signUpUser;
    }

    protected void sendSilentLoggingInRequest(SignUpUser signUpUser, final LoginRequestCallback isLoggedInCallback) {
        // The silent flag makes fillMustParamSignupUser pass the disk-read email and password
        // through unchanged instead of AES-encrypting them.
        signUpUser.setSlientLogin(true);
        app().getRequestManager().addToRequestQueue(getLoginUserServerRequest(
                signUpUser, new OptionsRequest(false, false, false)
                , isLoggedInCallback));
    }

    protected void sendLoggingInRequest(SignUpUser signUpUser, LoginRequestCallback isLoggedInCallback) {
        // Uses a default OptionsRequest, unlike the silent path, which passes three false flags.
        sendLoggingInRequest(signUpUser, new OptionsRequest(), isLoggedInCallback);
    }


    protected void sendLoggingInRequest(SignUpUser signUpUser, OptionsRequest optionsRequest, LoginRequestCallback isLoggedInCallback) {
        app().getRequestManager().addToRequestQueue(getLoginUserServerRequest(
                signUpUser, optionsRequest
                , isLoggedInCallback));
    }

    private void updateUserFromFacebook(Facebook facebook) {
        getUser().setGender(facebook.getGender());
    }

    /**
     * Pops the current fragment only when the silent login succeeds; a failure leaves the screen
     * as it is.
     */
    private void sendSilentLoginAndFinishProcess() {
        sendSilentLoginRequest(new LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User loggedInUser) {
                app().getCurrentActivity().popFragment();
            }

            @Override
            public void onLoginFailure(String error) {
            }
        });
    }

    /**
     * Relies on a subclass overriding createSignInFragment, since the default returns null and the
     * listener call below would then throw.
     */
    public BaseSignInFragment createBaseSignInFragment() {
        BaseSignInFragment baseSignInFragment = createSignInFragment();
        baseSignInFragment.setOnSignInUserListener(new OnSignInUserListener() {
            @Override
            public void onSignInUser(String email, String password
                    , LoginRequestCallback isLoggedInCallback) {
                try {
                    // A new SignUpUser has the silent flag unset, so the typed email and password
                    // get AES-encrypted before sending.
                    SignUpUser signUpUser = new SignUpUser();
                    signUpUser.setEmail(email);
                    signUpUser.setPassword(password);
                    sendLoggingInRequest(signUpUser, isLoggedInCallback);
                } catch (Exception e) {
                    // Any exception while building or queueing is printed and the callback is
                    // never told, so the sign-in screen gets no answer in that case.
                    e.printStackTrace();
                }
            }
        });
        return baseSignInFragment;
    }

    protected void pushSignInFragment() {
        app().getCurrentActivity().pushFragment(createBaseSignInFragment()
                , new PushFragmentOption());
    }

    protected void pushSignUpFragment(BaseSignUpFragment.RegistrationTypeEnum registrationTypeEnum) {
        pushSignUpFragment(registrationTypeEnum, null);
    }

    /**
     * A null facebook just leaves the "key_registration_fb" argument out.
     */
    protected void pushSignUpFragment(BaseSignUpFragment.RegistrationTypeEnum registrationTypeEnum
            , Facebook facebook) {
        app().getCurrentActivity().pushFragment(
                createBaseSignUpFragment(registrationTypeEnum, facebook)
                , new PushFragmentOption());
    }

    protected void pushForgotPasswordFragment() {
    }

    protected void pushPasswordSent() {

    }

    /**
     * Like sign-in, this needs a subclass to override createSignUpFragment, because the default
     * null would fail at setArguments.
     */
    public BaseSignUpFragment createBaseSignUpFragment(BaseSignUpFragment.RegistrationTypeEnum registrationTypeEnum
            , Facebook facebook) {
        BaseSignUpFragment baseSignUpFragment = createSignUpFragment();
        Bundle args = new Bundle();
        // The fragment reads its registration type from "key_registration" and optional profile
        // data from "key_registration_fb".
        args.putSerializable("key_registration", registrationTypeEnum);
        if (facebook != null) {
            args.putSerializable("key_registration_fb", facebook);
        }

        baseSignUpFragment.setArguments(args);
        baseSignUpFragment.setOnReadTermsOfUse(new OnReadTermsOfUseListener() {
            @Override
            public void onReadTermsOfUse(SignUpUser signUpUser) {
                showReadTermsOfUse(signUpUser);
            }
        });

        baseSignUpFragment.setOnSignUpUserListener(new OnSignUpUserListener() {
                                                       @Override
                                                       public void onSignUpUser(SignUpUser signUpUser) {
                                                           // Passes a null callback, so notifyLoggedInUser does
                                                           // nothing for sign-ups from this screen; the result
                                                           // still reaches the app through onLoggedInUser and
                                                           // listeners.
                                                           app().getRequestManager().addToRequestQueue(getAddUserServerRequest(signUpUser, null));
                                                       }
                                                   }
        );

        return baseSignUpFragment;
    }

    protected BaseSignInFragment createSignInFragment() {
        return null;
    }

    protected BaseSignUpFragment createSignUpFragment() {
        return null;
    }

    public void sendEditUserInformationRequest(SignUpUser signUpUser, OptionsRequest optionsRequest,
                                               OnServerRequestDoneListener onServerRequestDoneListener) {
        app().getRequestManager().addToRequestQueue(
                getEditUserInformationRequest(signUpUser, optionsRequest, onServerRequestDoneListener));
    }

    private EditUserInformationServerRequest getEditUserInformationRequest(SignUpUser signUpUser,
                                                                           OptionsRequest optionsRequest, final OnServerRequestDoneListener onServerRequestDoneListener) {
        EditUserInformationServerRequest editUserInformationServerRequest = new EditUserInformationServerRequest(
                signUpUser, optionsRequest, this, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String message, BaseServerRequest serverRequest, BaseServerRequestResponse serverRequestResponse) {
                // The cast assumes the edit request always answers with a BaseUserResponse; a null
                // user in it becomes a blank User through setUser.
                BaseUserResponse baseUserResponse = (BaseUserResponse) serverRequestResponse;
                setUser(baseUserResponse.getUser());
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onSuccess(message, serverRequest, serverRequestResponse);
                }
            }

            @Override
            public void onFailure(String message, BaseServerRequest serverRequest, BaseServerRequestResponse.ServerRequestFailureResponse requestFailureResponse) {
                // Re-sets the current user only to fire notifyUserChanged, so screens refresh to
                // the unchanged data after a failed edit.
                setUser(getUser());
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onFailure(message, serverRequest, requestFailureResponse);
                }
            }
        });
        // Caching is switched off so each edit reaches the server.
        editUserInformationServerRequest.setShouldCache(false);
        return editUserInformationServerRequest;
    }

    @Override
    protected void onStepChanged(int stepIndex, int processStepIndex, boolean isMoveDirectionNext, Bundle data) {
        super.onStepChanged(stepIndex, processStepIndex, isMoveDirectionNext, data);
    }

    /**
     * fillMustParamSignupUser mutates the passed SignUpUser in place, encrypting its email and
     * password.
     */
    private AddUserServerRequest getAddUserServerRequest(final SignUpUser signUpUser, final LoginRequestCallback isLoggedInCallback) {
        fillMustParamSignupUser(signUpUser);
        OptionsRequest optionsRequest = new OptionsRequest();
        AddUserServerRequest addUserServerRequest = new AddUserServerRequest(
                signUpUser, optionsRequest, this, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String message, BaseServerRequest serverRequest, BaseServerRequestResponse serverRequestResponse) {
                AddUserResponse response = (AddUserResponse) serverRequestResponse;
                // Credentials are saved before notify and onLoggedInUser, so a listener reading
                // the disk sees the new values.
                saveUserDetailsToDisk(response.getSignUpUser());
                notifyLoggedInUser(isLoggedInCallback, response.getUser(), "");
                // This jumps to step 2 and ends the process; onSignUpUserListener runs after, as a
                // subclass hook.
                onLoggedInUser(response.getUser());
                onSignUpUserListener();
            }

            @Override
            public void onFailure(String message, BaseServerRequest serverRequest, BaseServerRequestResponse.ServerRequestFailureResponse requestFailureResponse) {
            }
        });
        return addUserServerRequest;
    }

    /**
     * Writes the email always, the registration type ordinal when present, and the password only
     * for non-FACEBOOK types. Example: a type whose ordinal is 1 is stored as "1" under the
     * FACEBOOK key, and a FACEBOOK type removes any stored password.
     */
    protected void saveUserDetailsToDisk(SignUpUser signUpUser) {
        if (signUpUser == null) {
            return;
        }
        BaseSignUpFragment.RegistrationTypeEnum registrationTypeEnum = signUpUser.getRegistrationType();
        saveEmailUser(signUpUser.getEmail());
        if (registrationTypeEnum != null) {
            app().writeToDisk(FILE_NAME, FACEBOOK, registrationTypeEnum.ordinal() + "");
        }
        if (registrationTypeEnum == BaseSignUpFragment.RegistrationTypeEnum.FACEBOOK) {
            app().removeFromDisk(FILE_NAME, PASSWORD);
        } else {
            app().writeToDisk(FILE_NAME, PASSWORD, signUpUser.getPassword());
        }
    }

    public LoginUserServerRequest getLoginUserServerRequest(final SignUpUser signUpUser
            , OptionsRequest optionsRequest
            , final LoginRequestCallback isLoggedInCallback) {
        // For a silent request the stored values pass as they are; otherwise email and password
        // are encrypted here, before the request object captures signUpUser.
        fillMustParamSignupUser(signUpUser);
        LoginUserServerRequest loginUserServerRequest = createLoginUserServerRequest(
                signUpUser, optionsRequest, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String message, BaseServerRequest serverRequest, BaseServerRequestResponse serverRequestResponse) {
                LoginUserResponse response = (LoginUserResponse) serverRequestResponse;
                saveUserDetailsToDisk(response.getSignUpUser());
                User user = response.getUser();
                notifyLoggedInUser(isLoggedInCallback, user, "");
                onLoggedInUser(user);
            }

            @Override
            public void onFailure(String message, BaseServerRequest serverRequest, BaseServerRequestResponse.ServerRequestFailureResponse requestFailureResponse) {
                // Reports through the same success test as everything else, so the callback gets
                // onLoginFailure with the server content unless the held user already reports
                // logged in.
                notifyLoggedInUser(isLoggedInCallback, getUser(), requestFailureResponse.getContent());
            }

            private void sendReminderStatus(User user) {
            }
        });
        // Turns off response caching so every login attempt goes to the server.
        loginUserServerRequest.setShouldCache(false);
        return loginUserServerRequest;
    }

    /**
     * The login request itself; an app sends its own login request by overriding this.
     */
    protected LoginUserServerRequest createLoginUserServerRequest(SignUpUser signUpUser, OptionsRequest optionsRequest,
                                                                  OnServerRequestDoneListener onServerRequestDoneListener) {
        return new LoginUserServerRequest(signUpUser, optionsRequest, this, onServerRequestDoneListener);
    }

    /**
     * Mutates its argument: calling it twice on a non-silent SignUpUser encrypts the
     * already-encrypted values a second time. If encryption throws, the trace is printed, fields
     * keep what they had at the throw, and the device token and UUID are still set.
     */
    public void fillMustParamSignupUser(SignUpUser signUpUser) {
        if (!signUpUser.isSlientLogin()) {
            try {
                signUpUser.setEmail(BaseEncryption.getInstance().encryptAesString(signUpUser.getEmail()));
                signUpUser.setPassword(BaseEncryption.getInstance().encryptAesString(signUpUser.getPassword()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        signUpUser.setDeviceToken(app().getNotificationTokenManager().getToken());
        signUpUser.setUuid(DeviceUtils.getUuid(app()));
    }

    protected RestorePasswordServerRequest getRestorePasswordServerRequest(final String email,
                                                                           final OnServerRequestDoneListener onServerRequestDoneListener) {
        RestorePasswordServerRequest restorePasswordServerRequest = new RestorePasswordServerRequest(
                email, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String message, BaseServerRequest serverRequest, BaseServerRequestResponse serverRequestResponse) {
                try {
                    // The email is stored AES-encrypted; if encryption throws, the caller's
                    // onSuccess is not called and only the trace is printed.
                    String encryptedEmail = BaseEncryption.getInstance().encryptAesString(email);
                    saveEmailUser(encryptedEmail);
                    if (onServerRequestDoneListener != null) {
                        onServerRequestDoneListener.onSuccess(message, serverRequest, serverRequestResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, BaseServerRequest serverRequest, BaseServerRequestResponse.ServerRequestFailureResponse requestFailureResponse) {
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onFailure(message, serverRequest, requestFailureResponse);
                }
            }
        });
        return restorePasswordServerRequest;
    }

    private void saveEmailUser(String email) {
        app().getSharedPreferences().writeToDisk(FILE_NAME, USER_EMAIL, email);
    }

    public void logout() {
        // Goes through app().getUserAccountManager() rather than this instance to build the
        // request.
        app().getRequestManager().addToRequestQueue(app().getUserAccountManager().getLogoutRequest());
    }

    private LogoutServerRequest getLogoutRequest() {
        return new LogoutServerRequest(new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String message, BaseServerRequest serverRequest, BaseServerRequestResponse serverRequestResponse) {
                // Success and failure are handled the same way, so the local session always ends
                // even when the server call fails.
                logoutUser();
            }

            @Override
            public void onFailure(String message, BaseServerRequest serverRequest, BaseServerRequestResponse.ServerRequestFailureResponse requestFailureResponse) {
                logoutUser();
            }
        });
    }

    private void logoutUser() {
        // Clears email, password and registration type from FILE_NAME, so silent login afterwards
        // reads only the "v" or "m" fallback stores, then restarts the app.
        app().getSharedPreferences().removeFromDisk(FILE_NAME, USER_EMAIL);
        app().getSharedPreferences().removeFromDisk(FILE_NAME, PASSWORD);
        app().getSharedPreferences().removeFromDisk(FILE_NAME, FACEBOOK);
        app().restartApp();
    }

    public void saveS3Sent() {
        // Timestamps are stored as decimal strings of milliseconds from TimeManager, and the
        // getters below parse them back.
        app().getSharedPreferences().writeToDisk(IS_SENT_S3, IS_SENT_S3,
                TimeManager.getCurrentTimeWithOffsetInMilli(app()) + "");
    }

    public void saveS3UploadingProcessStarted() {
        app().getSharedPreferences().writeToDisk(IS_SENT_S3, S3_UPLOADING_PROCESS_STARTED,
                TimeManager.getCurrentTimeWithOffsetInMilli(app()) + "");
    }

    public void saveDbUpdatedDate() {
        app().getSharedPreferences().writeToDisk(IS_SENT_S3, LAST_DB_UPDATE,
                TimeManager.getCurrentTimeWithOffsetInMilli(app()) + "");
    }

    public void clearS3Sent() {
        // Removes only the sent marker; the upload-start, DB-update and zip-flag keys in the same
        // store stay.
        app().getSharedPreferences().removeFromDisk(IS_SENT_S3, IS_SENT_S3);
    }

    public void saveInstallTime() {
        // Write-once: an existing install time is kept, so later calls never move it forward.
        if (app().getSharedPreferences().readFromDisk(INSTALL_TIME_VERSION_5_9,
                INSTALL_TIME_VERSION_5_9) != null) return;

        app().getSharedPreferences().writeToDisk(INSTALL_TIME_VERSION_5_9,
                INSTALL_TIME_VERSION_5_9,
                TimeManager.getCurrentTimeWithOffsetInMilli(app()) + "");
    }

    /**
     * True when the S3 sent marker exists, or when the install time is known and more than 2 *
     * TimeManager.DAY old. Example: installed at T, now T + 3 DAY gives 3 DAY > 2 DAY, so true; a
     * missing or unparseable install time stays 0 and that branch is false.
     */
    public boolean isStartRegisterService() {
        long installTimeVersion5_9 = 0;
        try {
            // Long.parseLong throws on null or non-numeric text, which the catch turns into the
            // default 0.
            installTimeVersion5_9 = Long.parseLong(
                    app().getSharedPreferences().
                            readFromDisk(UserAccountManager.INSTALL_TIME_VERSION_5_9,
                                    UserAccountManager.INSTALL_TIME_VERSION_5_9));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return app().getSharedPreferences().
                readFromDisk(UserAccountManager.IS_SENT_S3,
                        UserAccountManager.IS_SENT_S3) != null ||
                ((installTimeVersion5_9 != 0 &&
                        TimeManager.getCurrentTimeWithOffsetInMilli(app())
                                - installTimeVersion5_9 > 2 * TimeManager.DAY)
                );
    }

    public long getLastS3SentTs() {
        // Returns 0 when the marker is absent or unparseable, since Long.parseLong throws and the
        // catch keeps the default.
        long lastS3SentTs = 0;
        try {
            lastS3SentTs = Long.parseLong(
                    app().getSharedPreferences().
                            readFromDisk(UserAccountManager.IS_SENT_S3,
                                    UserAccountManager.IS_SENT_S3));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastS3SentTs;
    }

    public long getLastDbUpdate() {
        // Same parse-or-0 rule as getLastS3SentTs, for the LAST_DB_UPDATE key.
        long lastDbUpdateTs = 0;
        try {
            lastDbUpdateTs = Long.parseLong(
                    app().getSharedPreferences().
                            readFromDisk(UserAccountManager.IS_SENT_S3,
                                    UserAccountManager.LAST_DB_UPDATE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastDbUpdateTs;
    }

    public long getS3UploadingStartedTs() {
        // Same parse-or-0 rule, for the upload-start key.
        long s3UploadingStartedTs = 0;
        try {
            s3UploadingStartedTs = Long.parseLong(
                    app().getSharedPreferences().
                            readFromDisk(UserAccountManager.IS_SENT_S3,
                                    UserAccountManager.S3_UPLOADING_PROCESS_STARTED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s3UploadingStartedTs;
    }

    public void saveUpdateLastZipSentTsSuccess(boolean isSuccess) {
        // Stored as the text "true" or "false".
        app().getSharedPreferences().writeToDisk(IS_SENT_S3, IS_UPDATE_LAST_ZIP_TS_SUCCESS,
                isSuccess + "");
    }

    public boolean getUpdateLastZipSentTsSuccess() {
        boolean updateLastZipSentTsSuccess = false;
        try {
            String updateLastZipSentTsSuccessStr = app().getSharedPreferences().
                    readFromDisk(IS_SENT_S3, IS_UPDATE_LAST_ZIP_TS_SUCCESS);
            // A null read throws here and the catch returns false; an empty string also yields
            // false, and any text other than "true" (ignoring case) parses as false.
            boolean shouldParse = !updateLastZipSentTsSuccessStr.isEmpty();
            if (shouldParse) {
                updateLastZipSentTsSuccess =
                        Boolean.parseBoolean(updateLastZipSentTsSuccessStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateLastZipSentTsSuccess;
    }

    public interface OnRestorePasswordListener {
        void onRestorePassword(String email);
    }

    public interface OnSignInUserListener {
        void onSignInUser(String email, String password
                , LoginRequestCallback isLoggedInCallback);
    }

    public interface OnResetPasswordListener {
        void onResetPassword(String email);
    }

    public interface OnSignUpUserListener {
        void onSignUpUser(SignUpUser signUpUser);
    }

    public interface OnSigningUpListener {
        void onSignInFacebook();

        void onSigningUpEmail();

        void onUnsigned();

        void onSignIn();
    }

    public interface OnSendSignUpInformationListener {
        void onSendSignUpUserInformation(SignUpUser signUpUser);
    }

    public interface OnForgotPasswordListener {
        void onForgotPassword();
    }

    public interface OnReadTermsOfUseListener {
        void onReadTermsOfUse(SignUpUser signUpUser);
    }

    public void pushToResetPasswordFragment(String email) {

    }

    /**
     * Login results reach callers only through notifyLoggedInUser, which picks one of these two
     * methods.
     */
    public interface LoginRequestCallback {
        void onLoginSuccess(User loggedInUser);

        void onLoginFailure(String error);
    }
}
