/*
 * Supplies the app's analytics manager, backed by Firebase Analytics, through the static instance
 * held by AnalyticsManager. getInstance creates it only when that field is empty, and
 * isShouldReport always returns true.
 */
package il.co.calrivia.actograph.managers;

import com.google.firebase.analytics.FirebaseAnalytics;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.analytics.AnalyticsManager;

public class IFeelAnalyticsManager extends AnalyticsManager {
	private final FirebaseAnalytics firebaseAnalytics;

	public static IFeelAnalyticsManager getInstance(IFeelApplication baseApplication) {
		if(analyticsManager == null)
			analyticsManager = new IFeelAnalyticsManager(baseApplication);
		return (IFeelAnalyticsManager) analyticsManager;
	}

	private IFeelAnalyticsManager(IFeelApplication app) {
		super(app);
		firebaseAnalytics = FirebaseAnalytics.getInstance(app);
	}

	@Override
	public boolean isShouldReport() {
		return true;
	}
}
