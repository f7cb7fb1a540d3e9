/*
 * Verifies that starting the app registers the current messaging token with the test backend,
 * tagged with the Robolectric device id and the build model. The test polls the backend's kept
 * push registrations until one for this token appears, then checks its fields.
 */
package il.co.calrivia.actograph.managers;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;

import il.co.calrivia.actograph.AppTestCase;

import java.util.Map;

import org.junit.Test;

public class IFeelNotificationTokenManagerTest extends AppTestCase {

    @Test
    public void startUpRegistersTheInstallsTokenWithTheDeviceModel() {
        startApp();
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        // Registration completes after start-up returns, so the test waits for the record before
        // reading it.
        runUntil(() -> registration(token) != null);
        Map<String, Object> registration = registration(token);
        assertEquals("robolectric-device", registration.get("udid"));
        assertEquals(Build.MODEL, registration.get("deviceModel"));
    }

    /**
     * Returns the first kept registration whose deviceToken equals the token, or null while none
     * has arrived, which the runUntil condition treats as not yet done.
     */
    private static Map<String, Object> registration(String token) {
        return backend.kept("pushRegistrations").stream()
                .filter(r -> token.equals(r.get("deviceToken"))).findFirst().orElse(null);
    }
}
