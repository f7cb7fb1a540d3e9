/*
 * Builds a read-only diagnostics dialog showing the app name, version, server version, host and
 * full URL, user agent, the app's permissions and the application token. It also has check boxes
 * that report whether analytics, push notifications, encryption and fonts are initialized.
 * initViews stores every view in a field, and initTexts then reads those fields, so it depends on
 * initViews having run first. No listeners are attached, so toggling a check box changes nothing
 * else.
 */
package il.co.calrivia.dialog_fragments;

import android.view.View;
import android.widget.CheckBox;

import il.co.calrivia.R;
import il.co.calrivia.base.BaseEncryption;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.managers.BaseRequestManager;
import il.co.calrivia.server_requests.ApplicationTokenServerRequest;
import il.co.calrivia.widgets.FontTypeface;
import il.co.calrivia.widgets.InManageTextView;

import java.util.List;

public class AboutApplicationDialog extends BaseDialogFragment {
    private InManageTextView tvApplicationName, tvApplicationVersionName,
            tvApplicationServerVersion, tvUrl, tvUserAgent, tvPermissions, tvFullUrl, tvApplicationToken;
    private CheckBox cbGoogleAnalytics, cbPushNotification, cbEncryption, cbFontType;

    @Override
    public String getDialogSimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getContentResource() {
        return R.layout.dialog_about_application;
    }

    /**
     * Every field assigned here is used without a null check in initTexts, so each id must exist
     * in dialog_about_application or the later setText or setChecked call throws.
     */
    @Override
    protected void initViews(View v) {
        tvApplicationName = (InManageTextView) v.findViewById(R.id.tvApplicationName);
        tvApplicationVersionName = (InManageTextView) v.findViewById(R.id.tvApplicationVersionName);
        tvApplicationServerVersion = (InManageTextView) v.findViewById(R.id.tvApplicationServerVersion);
        tvUrl = (InManageTextView) v.findViewById(R.id.tvUrl);
        tvUserAgent = (InManageTextView) v.findViewById(R.id.tvUserAgent);
        tvPermissions = (InManageTextView) v.findViewById(R.id.tvPermissions);
        tvFullUrl = (InManageTextView) v.findViewById(R.id.tvFullUrl);
        cbGoogleAnalytics = (CheckBox) v.findViewById(R.id.cbGoogleAnalytics);
        cbPushNotification = (CheckBox) v.findViewById(R.id.cbPushNotification);
        cbEncryption = (CheckBox) v.findViewById(R.id.cbEncryption);
        cbFontType = (CheckBox) v.findViewById(R.id.cbFontType);
        tvApplicationToken = (InManageTextView) v.findViewById(R.id.tvApplicationToken);

    }

    @Override
    protected void initTexts(Translations translations) {
        tvApplicationName.setText(app().getApplicationNameHeader());
        tvApplicationVersionName.setText(app().getAppVersionName());
        tvApplicationServerVersion.setText(BaseRequestManager.SERVER_VERSION);
        tvUrl.setText(BaseRequestManager.BASE_URL_HOST);
        tvUserAgent.setText(getString(R.string.app_name_header));
        tvFullUrl.setText(BaseRequestManager.FULL_BASE_URL);
        initPermissionsTexts();
        // Each check box takes a one-time snapshot of its flag when the texts are set, so
        // initialization that happens later is not shown until the texts are set again.
        cbGoogleAnalytics.setChecked(app().getAnalyticsManager().getGoogleAnalytics().isInitialized());
        cbPushNotification.setChecked(app().getNotificationTokenManager().isInitialized());
        cbEncryption.setChecked(BaseEncryption.isInitialized());
        cbFontType.setChecked(FontTypeface.IS_INITIALISED);
        tvApplicationToken.setText(ApplicationTokenServerRequest.applicationToken());
    }


    /**
     * Puts one permission per line, each followed by a newline, so permissions "A" and "B" give
     * "A\nB\n" with a trailing newline, and an empty list leaves the view blank.
     */
    private void initPermissionsTexts() {
        List<String> permissions = app().getPermissions();
        StringBuilder stringBuilder = new StringBuilder();
        for (String permission : permissions) {
            stringBuilder.append(permission + "\n");
        }
        tvPermissions.setText(stringBuilder.toString());
    }

    @Override
    protected void initListeners() {

    }
}
