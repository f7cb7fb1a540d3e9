/*
 * Per-request set of handling flags passed to each server request. The constructors chain down to
 * the three-argument form, so any omitted argument defaults to true. Only checkRestartApp can
 * change after construction.
 */
package il.co.calrivia.server_requests;

/**
 * How a request is handled around the call: progress dialog, error dialog, retries, message dialog
 * on success, and the idle-restart check before sending. The no-argument form shows progress and
 * errors, retries and checks for a restart, without a message dialog.
 */
public class OptionsRequest {
    private boolean showProgressDialog;
    private boolean showErrorMessage;
    private boolean shouldRetry;
    private boolean showMessage;
    /**
     * The only flag with a setter, and it is true for every constructor, so a caller must call
     * setCheckRestartApp(false) to skip the idle-restart check.
     */
    private boolean checkRestartApp = true;

    public OptionsRequest() {
        this(true, true, true);
    }

    public OptionsRequest(boolean showProgressDialog, boolean showErrorMessage) {
        // The two-argument form keeps retries on; for example, OptionsRequest(false, false) used
        // by background requests still retries.
        this(showProgressDialog, showErrorMessage, true);
    }

    public OptionsRequest(boolean showProgressDialog, boolean showErrorMessage, boolean shouldRetry) {
        this.showProgressDialog = showProgressDialog;
        this.showErrorMessage = showErrorMessage;
        this.shouldRetry = shouldRetry;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public boolean isShowErrorMessage() {
        return showErrorMessage;
    }

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public boolean isCheckRestartApp() {
        return checkRestartApp;
    }

    public void setCheckRestartApp(boolean checkRestartApp) {
        this.checkRestartApp = checkRestartApp;
    }
}
