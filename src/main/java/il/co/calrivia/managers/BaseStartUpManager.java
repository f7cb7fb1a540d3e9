/*
 * Runs the app's startup as a stepped process: it resets session state, reads any deep link from
 * the launch intent, then chains server requests where each success queues the next, from host URL
 * through clear session, application token, settings and version check to general declaration. One
 * shared listener routes every success by request name, stores the result, tells an optional
 * OnStartUpListener and advances a step. The startup activity's view-finished callback and a
 * silent login add further step advances. Finishing saves the app version and, unless cancelled,
 * opens the main activity.
 */
package il.co.calrivia.managers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import il.co.calrivia.R;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.activities.BaseStartUpActivity;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.data.SessionData;
import il.co.calrivia.data.User;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.ApplicationTokenServerRequest;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_requests.ClearSessionServerRequest;
import il.co.calrivia.server_requests.GeneralDeclarationServerRequest;
import il.co.calrivia.server_requests.GetHostUrlServerRequest;
import il.co.calrivia.server_requests.SetSettingsServerRequest;
import il.co.calrivia.server_requests.ValidateVersionServerRequest;
import il.co.calrivia.server_responses.ApplicationTokenResponse;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;
import il.co.calrivia.server_responses.BaseResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.GetHostUrlResponse;
import il.co.calrivia.server_responses.ValidateVersionResponse;
import il.co.calrivia.utils.DeviceUtils;
import il.co.calrivia.utils.DialogButton;
import il.co.calrivia.utils.ImageSplasher;
import il.co.calrivia.utils.NotificationHandler;
import il.co.calrivia.utils.ScreenUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BaseStartUpManager extends BaseProcessManager {
    // Counting jumpToNextStep calls from start step 1: the full request chain makes seven (general
    // declaration makes two), the view-finished listener one and the silent login callback one,
    // nine in all, which would span from step 1 to LAST_STEP 10 if each jump advances one step.
    public static final int STEP_START_SILENT_LOGIN_REQUEST = 9;
    // When the process bundle sets this flag true, getBaseUrl takes the URL stored under
    // KEY_DEVELOPMENT_ENVIROMENT_URL and onGetHostUrl does not save the fetched host URL to disk.
    public static final String KEY_DEVELOPMENT_ENVIROMENT = "development_enviroment";
    public static final String KEY_DEVELOPMENT_ENVIROMENT_URL = "development_enviroment_url";
    public static final String KEY_LOCATION_PERMISSION_DENIED = "key_location_permission_denied";
    public static final String KEY_IS_GENERAL_DECLARATION = "is_general_declaration ";
    public static final String FILE_NAME_GENERAL_DECLARATION = "file_name_general_declaration ";
    private static final int STEP_STARTUP_REQUESTS_FINISHED = 8;
    private static final int FIRST_STEP_GET_HOST_URL = 1;
    private static final int LAST_STEP = 10;
    private static final String KEY_VERSION_NOT_VALID_EXIT = "version_not_valid_exit";
    private static final String KEY_VERSION_NOT_VALID_REMIND_LATER = "version_not_valid_remind_later";
    private static final String KEY_VERSION_NOT_VALID_UPDATE = "version_not_valid_update";
    // Shared singleton, created lazily by getInstance and cleared by reset so the next getInstance
    // builds a fresh manager.
    protected static BaseStartUpManager baseStartUpManager;
    private OnStartUpListener onStartUpListener;


    // Every startup request is built with this listener, so the switch keys must match the names
    // those requests report; a name outside the switch still reaches the listener call and the
    // step advance below.
    protected OnServerRequestDoneListener onServerRequestDoneListener = new OnServerRequestDoneListener() {
        @Override
        public void onSuccess(String requestName, BaseServerRequest request, BaseServerRequestResponse response) {
            switch (requestName) {
                case "clearSession":
                    // The application token is requested only after the session has been cleared
                    // on the new host.
                    app().getRequestManager().addToRequestQueue(getApplicationTokenServerRequest());
                    break;
                case "applicationToken":
                    onApplicationTokenResponse((ApplicationTokenResponse) response);
                    // The push registration is asynchronous and passes a null listener, so its
                    // result never comes back through this switch and never advances a step.
                    app().getNotificationTokenManager().sendPushRegisterNotificationRequest(null);
                    app().getRequestManager().addToRequestQueue(getSetSettingsRequest());
                    break;
                case "setSettings":
                    // Settings success leads to the version check, whose result decides whether
                    // the general declaration is requested.
                    app().getRequestManager().addToRequestQueue(getValidateVersionRequest());
                    break;
                case "validateVersion":
                    onValidVersionResponse((ValidateVersionResponse) response);
                    break;
                case "generalDeclaration":
                    onGeneralDeclarationResponse((BaseGeneralDeclarationResponse) response);
                    // General declaration advances a step here and again after the switch, so this
                    // one response counts for two steps.
                    jumpToNextStep();
                    break;
                case "getHostUrl":
                    onGetHostUrl((GetHostUrlResponse) response);
                    break;
            }
            // Runs for every successful request, after the case-specific handling, so the listener
            // sees the response once its data is stored.
            callToListener(response);
            jumpToNextStep();
        }

        @Override
        public void onFailure(String requestName, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse response) {
        }
    };

    public BaseStartUpManager(BaseApplication app) {
        super(app);
    }

    // The app argument is used only on the first call; later calls return the existing instance.
    public static BaseStartUpManager getInstance(BaseApplication app) {
        if (baseStartUpManager == null) {
            baseStartUpManager = new BaseStartUpManager(app);
        }
        return baseStartUpManager;
    }

    @Override
    public BaseAppManager.ProcessTypeEnum getProcessType() {
        return BaseAppManager.ProcessTypeEnum.STARTUP_PROCESS;
    }

    @Override
    public void reset() {
        super.reset();
        baseStartUpManager = null;
    }

    @Override
    protected void onStepChanged(int oldStep, int newStep, boolean isForwardStep, Bundle bundle) {
        // Only the silent login step triggers work here; other steps are driven by request
        // callbacks and the view-finished listener.
        switch (newStep) {
            case STEP_START_SILENT_LOGIN_REQUEST:
                sendSilentLoginRequest();
                break;
        }
    }

    private void onGetHostUrl(GetHostUrlResponse getHostUrlResponse) {
        // The URL is written only when a process bundle exists and the development flag is off;
        // with no bundle it is used for this run but not saved.
        if (bundle != null && !bundle.getBoolean(KEY_DEVELOPMENT_ENVIROMENT, false)) {
            app().getSharedPreferences().writeToDisk(BaseRequestManager.FILENAME, BaseRequestManager.HOST_URL_KEY, getHostUrlResponse.getUrl());
        }
        // The base URL is replaced before the clear-session request is queued, so that request is
        // created after the host has changed.
        app().getRequestManager().setBaseUrl(getHostUrlResponse.getUrl());
        app().getRequestManager().addToRequestQueue(getClearSessionServerRequest());
        app().getSessionData().setColorHeaderHex(getHostUrlResponse.getColorHeaderHex());

        if (onStartUpListener != null) {
            onStartUpListener.onGetHostUrl(getHostUrlResponse);
        }
    }

    private void onApplicationTokenResponse(ApplicationTokenResponse response) {
        app().getSessionData().setApplicationToken(response.getToken());
    }

    protected void onGeneralDeclarationResponse(BaseGeneralDeclarationResponse response) {
        app().getSessionData().setGeneralDeclarationResponse(response);
        app().getAppManager().setTranslation(response.getTranslationsMap());
        app().getLocationManager().setTimeout();
        app().getTimeManager().setTimeData(response.getTimeData());
        // Paired with the false written in initStartApplication, so the stored flag is true only
        // once a declaration has arrived in the current run.
        app().writeToDisk(FILE_NAME_GENERAL_DECLARATION, KEY_IS_GENERAL_DECLARATION, "" + true);
    }

    @Override
    protected void onStartProcess() {
        super.onStartProcess();
        // Session data, base URL and manager init are set up before the first request is queued.
        // The cast below requires the current activity to be a BaseStartUpActivity.
        initStartApplication();
        app().getRequestManager().addToRequestQueue(getHostUrlServerRequest());
        ((BaseStartUpActivity) app().getCurrentActivity()).setOnViewFinishedListener(createOnViewFinishedListener());
    }

    private String getBaseUrl() {
        String baseUrl = app().getRequestManager().getBaseUrl();
        // Example: with the flag true and a URL in the bundle, that URL replaces the request
        // manager's base URL; with the flag false or no bundle, the request manager's value is
        // kept.
        if (bundle != null && bundle.getBoolean(KEY_DEVELOPMENT_ENVIROMENT, false)) {
            baseUrl = bundle.getString(KEY_DEVELOPMENT_ENVIROMENT_URL);
        }
        return baseUrl;
    }

    private OnViewFinishedListener createOnViewFinishedListener() {
        return new OnViewFinishedListener() {
            // Guards against repeated callbacks so the view can advance the process by one step
            // only.
            boolean isFinishedViewCalled;

            @Override
            public void onViewFinished() {
                if (!isFinishedViewCalled) {
                    jumpToNextStep();
                    isFinishedViewCalled = true;
                }
            }
        };
    }

    public interface OnViewFinishedListener {
        void onViewFinished();
    }

    private void initStartApplication() {
        // The stored host URL is removed so this run uses the URL fetched from the server or the
        // development URL.
        app().getSharedPreferences().removeFromDisk(BaseRequestManager.FILENAME, BaseRequestManager.HOST_URL_KEY);
        Intent startIntent = app().getCurrentActivity().getIntent();
        SessionData sessionData = new SessionData();
        app().setSessionData(sessionData);
        app().getDialogManager().setProgressBarLayout(R.layout.view_progress_bar_dialog);
        app().getRequestManager().setBaseUrl(getBaseUrl());
        app().deleteTimeToRestartInBackground();
        // An intent data string takes precedence as the startup deep link; push extras are checked
        // only when there is no data string.
        if (startIntent.getDataString() != null) {
            app().getDeepLinkManager().setStartupDeepLink(startIntent.getDataString());
        } else {
            handleFireBaseBackgroundPush(startIntent);
        }
        // Each registered manager is initialised after the new SessionData is installed.
        for (BaseManager manager : app().getManagers()) {
            manager.init();
        }
        app().writeToDisk(FILE_NAME_GENERAL_DECLARATION, KEY_IS_GENERAL_DECLARATION, "" + false);
    }

    @Override
    protected void onFinishProcess(boolean isCancelled, Bundle bundle) {
        // The version is saved even when the process was cancelled; only the switch to the main
        // activity is skipped.
        app().saveAppVersion();
        if (!isCancelled) {
            startNextProcess();
        }
    }

    private void sendSilentLoginRequest() {
        // Success and failure both advance one step, so a failed silent login does not stop
        // startup.
        app().getUserAccountManager().sendSilentLoginRequest(new UserAccountManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                onLoginFinished();
            }

            @Override
            public void onLoginFailure(String error) {
                onLoginFinished();
            }

            private void onLoginFinished() {
                jumpToNextStep();
            }
        });
    }

    protected void startNextProcess() {
        app().getAppManager().startMainActivity();
    }

    @Override
    public void onActivityDestroy(BaseFragmentActivity activity) {
        super.onActivityDestroy(activity);
        // Cancels only when this manager is still the running process, so destroying an activity
        // after startup has moved on leaves the current process untouched.
        if (app().getAppManager().getCurrentProcess().equals(this)) {
            cancelProcess();
        }
    }

    public void setOnStartUpListener(OnStartUpListener onStartUpListener) {
        this.onStartUpListener = onStartUpListener;
    }

    private void callToListener(BaseResponse response) {
        if (onStartUpListener != null) {
            onStartUpListener.onRequestFinish(response);
        }
    }

    // Each factory builds a new request bound to the shared listener, so every queued request is a
    // fresh instance.
    private GetHostUrlServerRequest getHostUrlServerRequest() {
        return new GetHostUrlServerRequest(onServerRequestDoneListener);
    }

    private ClearSessionServerRequest getClearSessionServerRequest() {
        return new ClearSessionServerRequest(onServerRequestDoneListener);
    }

    protected GeneralDeclarationServerRequest getGeneralDeclarationServerRequest() {
        return new GeneralDeclarationServerRequest(onServerRequestDoneListener);
    }

    private ApplicationTokenServerRequest getApplicationTokenServerRequest() {
        // The device UUID identifies the device for the application token, and is sent again as
        // the settings request's device id.
        String androidId = DeviceUtils.getUuid(app());
        return new ApplicationTokenServerRequest(androidId, onServerRequestDoneListener);
    }

    private SetSettingsServerRequest getSetSettingsRequest() {
        String density = ScreenUtils.getDeviceDpiAsString(app());
        // The email is whatever the user account manager last stored on disk and is sent as read.
        String email = app().readFromDisk(UserAccountManager.FILE_NAME, UserAccountManager.USER_EMAIL);
        String versionName = app().getAppVersionName();
        String osVersion = DeviceUtils.getVersionOperationSystem();
        String deviceId = DeviceUtils.getUuid(app());
        String timeZone = TimeManager.getTimeZoneAsGMT();
        return new SetSettingsServerRequest(
                density, email, versionName, osVersion, deviceId, timeZone, onServerRequestDoneListener);
    }

    private ValidateVersionServerRequest getValidateVersionRequest() {
        return new ValidateVersionServerRequest(onServerRequestDoneListener);
    }

    private void onValidVersionResponse(ValidateVersionResponse response) {
        // VALID continues the chain directly; DEPRECATED continues only through the dialog's
        // remind-later button; NOT_SUPPORTED offers no path onward.
        switch (response.getVersionState()) {
            case DEPRECATED:
                showDeprecatedMessage(response);
                break;
            case NOT_SUPPORTED:
                showNotSupportedMessage(response);
                break;
            case VALID:
                app().getRequestManager().addToRequestQueue(getGeneralDeclarationServerRequest());
                break;
        }
    }

    // Offers updating or continuing; updating opens the store link and closes the current
    // activity, so the declaration is never requested on that path.
    private void showDeprecatedMessage(ValidateVersionResponse response) {
        String remindLaterText = app().getAppManager().getTranslation(KEY_VERSION_NOT_VALID_REMIND_LATER, R.string.version_not_valid_remind_later);
        String updateText = app().getAppManager().getTranslation(KEY_VERSION_NOT_VALID_UPDATE, R.string.version_not_valid_update);
        String message = response.getValidateVersionMessage();
        DialogButton updateButton = new DialogButton
                (updateText, (dialogInterface, i) -> {
                    updateAppInPlayStore(response);
                    app().getCurrentActivity().finish();
                });
        DialogButton cancelButton = new DialogButton
                (remindLaterText, (dialogInterface, i) -> app().getRequestManager().addToRequestQueue(getGeneralDeclarationServerRequest()));
        app().getDialogManager().showTwoChoiceDialog(message, updateButton, cancelButton);
    }

    // Both buttons close the current activity, so startup cannot pass a not-supported version.
    private void showNotSupportedMessage(ValidateVersionResponse response) {
        String updateText = app().getAppManager().getTranslation(KEY_VERSION_NOT_VALID_UPDATE, R.string.version_not_valid_update);
        String exitText = app().getAppManager().getTranslation(KEY_VERSION_NOT_VALID_EXIT, R.string.version_not_valid_exit);
        String message = response.getValidateVersionMessage();
        DialogButton updateButton = new DialogButton
                (updateText, (dialogInterface, i) -> {
                    updateAppInPlayStore(response);
                    app().getCurrentActivity().finish();
                });

        DialogButton exitButton = new DialogButton
                (exitText, (dialogInterface, i) -> app().getCurrentActivity().finish());
        app().getDialogManager().showTwoChoiceDialog(message, updateButton, exitButton);
    }

    private void updateAppInPlayStore(ValidateVersionResponse response) {
        Uri uri = Uri.parse(response.getAppStoreUrl());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than an activity; CLEAR_TASK clears the task so the store opens in a fresh task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app().startActivity(goToMarket);
    }

    private void handleFireBaseBackgroundPush(Intent intent) {
        // Push data is read only when the launch intent carries non-empty extras.
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            String deepLink = NotificationHandler.getDeepLink(intent.getExtras());
            // An empty deep link from the notification extras leaves the startup deep link unset.
            if (!deepLink.isEmpty()) {
                app().getDeepLinkManager().setStartupDeepLink(deepLink);
            }
        }
    }

    // Optional observer set through setOnStartUpListener; a null listener is skipped by the
    // callers shown.
    public interface OnStartUpListener {
        void onRequestFinish(BaseResponse response);

        void onGetHostUrl(GetHostUrlResponse getHostUrlResponse);

        void onStartImages(ImageSplasher imageSplasher);
    }

    @Override
    public int getLastStep() {
        return LAST_STEP;
    }

    @Override
    public int getStartStep() {
        return FIRST_STEP_GET_HOST_URL;
    }

    public interface OnZipProccessListener {
        void onZipProcessDone(boolean isSuccess);

        void onZipProcessUpdate(int type);
    }
}
