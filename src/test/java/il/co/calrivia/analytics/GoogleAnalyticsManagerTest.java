/*
 * Checks that init does nothing when the analytics tracker has no tracking id: the private tracker
 * is reached by reflection, its "&tid" field is cleared, and init must then leave the manager
 * uninitialized.
 */
package il.co.calrivia.analytics;

import static org.junit.Assert.assertFalse;

import com.google.android.gms.analytics.Tracker;

import il.co.calrivia.actograph.AppTestCase;

import java.lang.reflect.Field;

import org.junit.Test;

public class GoogleAnalyticsManagerTest extends AppTestCase {

    @Test
    public void withoutATrackingIdTheSetUpIsSkipped() throws ReflectiveOperationException {
        GoogleAnalyticsManager analytics = GoogleAnalyticsManager.getInstance(app);
        Field tracker = GoogleAnalyticsManager.class.getDeclaredField("googleAnalyticsTracker");
        tracker.setAccessible(true);
        // a configuration that carries no tracking id
        ((Tracker) tracker.get(analytics)).set("&tid", null);

        analytics.init();

        assertFalse(analytics.isInitialized());
    }
}
