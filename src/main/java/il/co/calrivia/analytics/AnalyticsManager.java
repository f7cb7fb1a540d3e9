/*
 * Bridges fragment lifecycle callbacks to two analytics back ends, and logs Firebase events tagged
 * with the current user. A single shared instance, created by getInstance, holds the Google
 * Analytics manager and the Firebase instance. When isShouldReport allows it, onFragmentStart
 * sends the fragment's screen name to both. init must run for the Google Analytics side to be set
 * up, because it forwards to that manager's init after its own.
 */
package il.co.calrivia.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.fragments.BaseFragment;
import il.co.calrivia.managers.BaseManager;

public class AnalyticsManager extends BaseManager {
    private GoogleAnalyticsManager googleAnalyticsManager;
    protected FirebaseAnalytics firebaseAnalytics; // Main properties

    protected static AnalyticsManager analyticsManager;
    protected static final String KEY_ILS_CURRENCY = "ILS";

    /**
     * Protected so subclasses can extend it; both collaborators are fetched once here and reused
     * for every report.
     */
    protected AnalyticsManager(BaseApplication app) {
        super(app);

        googleAnalyticsManager = GoogleAnalyticsManager.getInstance(app);
        firebaseAnalytics = FirebaseAnalytics.getInstance(app);
    }

    public static AnalyticsManager getInstance(BaseApplication app) {
        if (analyticsManager == null)
            analyticsManager = new AnalyticsManager(app);

        return analyticsManager;
    }

    public GoogleAnalyticsManager getGoogleAnalytics() {
        return googleAnalyticsManager;
    }

    @Override
    public void onFragmentStart(BaseFragment fragment) {
        super.onFragmentStart(fragment);

        startReport(fragment);
    }

    @Override
    public void onFragmentStop(BaseFragment fragment) {
        super.onFragmentStop(fragment);

        stopReport(fragment);
    }


    /**
     * Sends the same screen name to Google Analytics and to Firebase; isShouldReport always
     * returns true here, so only an override can suppress the report.
     */
    private void startReport(BaseFragment fragment) {
        if (!isShouldReport())
            return;

        //Google
        analyticsManager.getGoogleAnalytics().reportScreen(fragment.getFragmentScreenName());

        //Firebase
        firebaseAnalytics.setCurrentScreen(app().getCurrentActivity(), fragment.getFragmentScreenName(), null /* class override */);
    }

    private void stopReport(BaseFragment fragment) {

    }

    /**
     * Sets the Firebase user id from the stored user before logging, and copies the same id into
     * the event parameters so each event carries it.
     */
    public void sendLogEventFireBase(String event) {
        String userId = app().getUserAccountManager().getUser().getUserIdFromFile();
        firebaseAnalytics.setUserId(userId);

        Bundle bundle = new Bundle();
        bundle.putString("ifeel_user", userId);
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Writes the user id into the caller's bundle, so that bundle is changed after the call.
     */
    public void sendLogEventFireBase(String event, Bundle bundle) {
        String userId = app().getUserAccountManager().getUser().getUserIdFromFile();
        firebaseAnalytics.setUserId(userId);

        bundle.putString("ifeel_user", userId);
        firebaseAnalytics.logEvent(event, bundle);
    }

    // State listener
    // <editor-fold desc="State listener">
    @Override
    public void init() {
        super.init();

        googleAnalyticsManager.init();
    }
    // </editor-fold>

    public boolean isShouldReport() {
        return true;
    }


    /**
     * List all event types
     */
    public enum EventTypeEnum {
        FIREBASE,
        GOOGLE,
        APPS_FLYER,
        FACEBOOK
    }
}
