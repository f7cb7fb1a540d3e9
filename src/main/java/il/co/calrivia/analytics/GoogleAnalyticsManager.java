/*
 * Sends screen views and events to Google Analytics through a single, lazily built Tracker.
 * getInstance creates the shared instance and builds the tracker at once, so init can then read
 * its tracking id and only proceeds into the base init when one is configured. Both report paths
 * return early when the manager is not initialized, so a missing tracking id silently disables all
 * reporting.
 */
package il.co.calrivia.analytics;

import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import il.co.calrivia.R;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.managers.BaseManager;

public class GoogleAnalyticsManager extends BaseManager {
    private static GoogleAnalyticsManager analyticsManager;
    private Tracker googleAnalyticsTracker;
    private static final String KEY_PUSH_TITLE_APPLICATION_OPEN = "push_title_application_open";
    private static final String ga_trackingId = "&tid";

    private GoogleAnalyticsManager(BaseApplication app) {
        super(app);
    }

    public static GoogleAnalyticsManager getInstance(BaseApplication app) {
        if (analyticsManager == null) {
            analyticsManager = new GoogleAnalyticsManager(app);

            analyticsManager.getTracker();
        }

        return analyticsManager;
    }

    /**
     * Synchronized so concurrent first calls build only one tracker; configuration comes from the
     * analytics XML resource, and advertising id collection is switched on once.
     */
    private synchronized Tracker getTracker() {
        if (googleAnalyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(app());
            googleAnalyticsTracker = analytics.newTracker(R.xml.analytics);

            googleAnalyticsTracker.enableAdvertisingIdCollection(true);
        }

        return googleAnalyticsTracker;
    }

    /**
     * Through the three-argument overload, the translated title becomes the category, the given
     * category becomes the action, and label stays the label.
     */
    public void reportOpenPushEvent(String category, String label) {
        reportEvent(BaseApplication.getApp().getAppManager().getTranslation(KEY_PUSH_TITLE_APPLICATION_OPEN, R.string.push_title_application_open), category, label);
    }


    public void reportEvent(String category, String action, String label, long valueAnalytic) {
        reportEvent("", category, action, label, valueAnalytic);
    }

    /**
     * Passes an empty screen name and a value of 0, which reportEvent treats as no value.
     */
    public void reportEvent(String category, String action, String label) {
        reportEvent("", category, action, label, 0);
    }

    public void reportEvent(String screenName, String category, String action, String label, long valueAnalytic) {
        if (!isInitialized())
            return;

        if (!shouldReport())
            return;

        // Get tracker.
        Tracker t = getTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send an event.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().
                setCategory(category).
                setAction(action).
                setLabel(label);

        // A value of 0 is never sent, so a real zero cannot be told apart from no value.
        if (valueAnalytic != 0)
            builder.setValue(valueAnalytic);

        t.send(builder.build());
    }

    public void reportScreen(String screenName) {
        if (!isInitialized) {
            return;
        }

        // Empty names are skipped; screenName must not be null, since isEmpty is called on it.
        if (screenName.isEmpty()) {
            return;
        }

        // Get tracker.
        Tracker t = getTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Check if google analytics configured.
     */
    @Override
    public void init() {
        // &tid is the tracker's tracking id field; if it is empty or missing, the base init is
        // never called.
        if (TextUtils.isEmpty(googleAnalyticsTracker.get(ga_trackingId)))
            return;

        super.init();
    }

    @Override
    protected boolean shouldReport() {

        return true;
    }
}
