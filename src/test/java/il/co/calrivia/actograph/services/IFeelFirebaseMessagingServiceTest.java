/*
 * Tests that a push delivered to the app's declared messaging service shows a notification, is
 * logged to the backend, and on tap either opens content in place or restarts the app. deliverPush
 * builds the messaging intent, runs the declared service and returns the one new notification. tap
 * sends the notification's content intent and drains the main looper. setTasks fakes the running
 * tasks that decide whether the app counts as in front. The backend's pushLogs record both
 * delivery and tap for each message id.
 */
package il.co.calrivia.actograph.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.activities.MainActivity;
import il.co.calrivia.actograph.activities.StartUpActivity;
import il.co.calrivia.fragments.ContentPageFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Pushes arrive as the host delivers them: an intent to the service the manifest declares for
 * messaging events. A tap sends the notification's content intent.
 */
public class IFeelFirebaseMessagingServiceTest extends AppTestCase {
    /**
     * Fetched before each test so deliverPush and the assertions read the same notification
     * shadow.
     */
    private NotificationManager notifications;

    @Before
    public void getNotifications() {
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushIsShownAndLoggedAndItsTapRestartsWithThePayload() {
        startApp();
        // Arguments after the message id are key/value pairs placed as intent extras, the way a
        // data payload arrives.
        Notification notification = deliverPush("push-1", "title", "Reminder", "message", "Time for today's questionnaire");

        assertEquals("Reminder", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time for today's questionnaire", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel is read back from the manager to confirm the notification was posted to a
        // high-importance channel.
        NotificationChannel channel = notifications.getNotificationChannel(notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // NotificationHandler logs the delivery with "1", the receiver logs the tap with "0"
        runUntil(() -> logged("push-1", "1"));

        // the app is closed when the notification is tapped
        setTasks();
        tapToRestart(notification);
        // The restart targets the start-up activity and carries the push data in the bundle extra.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("Reminder", restart.getBundleExtra("bundle").getString("title"));
        // The tap also clears the shown notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        runUntil(() -> logged("push-1", "0"));
    }

    @Test
    public void deepLinkPushOpensItsPageInTheForegroundAndRestartsWithItInTheBackground() throws PendingIntent.CanceledException {
        MainActivity main = startApp();
        waitForScreenChange();
        tap(deliverPush("push-2", "title", "Terms", "page", "3"));
        runUntil(() -> showing(main) instanceof ContentPageFragment);
        // With the app in front the page opens in the running activity, so no activity start is
        // recorded.
        assertNull(shadowOf(app).getNextStartedActivity());

        // another app's task is on top of the app's
        setTasks(new ComponentName("other.app", "other.app.Main"), new ComponentName(app, MainActivity.class));
        // Only the page pair is sent. With another task on top, the tap restarts the app, and the
        // page arrives as the restart intent's data URI.
        tapToRestart(deliverPush("push-3", "page", "3"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("imindspace://?page=3", restart.getDataString());
    }

    @SuppressWarnings("unchecked")
    private Notification deliverPush(String messageId, String... data) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving by action instead of naming a class ties the test to what the manifest
        // actually declares.
        ResolveInfo declared = app.getPackageManager().resolveService(push, 0);
        assertNotNull("no messaging service declared", declared);
        push.putExtra(RemoteMessage.EXTRA_MESSAGE_ID, messageId);
        // data must have an even length; an odd count makes data[i + 1] run past the end and
        // throw.
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        // Counting before delivery lets the later assertion require exactly one new notification.
        int shown = shadowOf(notifications).size();
        try {
            Robolectric.buildService((Class<? extends Service>) Class.forName(declared.serviceInfo.name), push)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(shown + 1, all.size());
        return all.get(all.size() - 1);
    }

    private static void tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        // send only queues the intent; idling the main looper delivers it so its effects are
        // visible when tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The receiver restarts the app. */
    private static void tapToRestart(Notification notification) {
        assertRestarts(() -> {
            try {
                tap(notification);
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Replaces the task list the activity manager reports, one task per component in the order
     * given, each as that task's top activity. With no arguments the list is empty, which the
     * tests use as the app being closed.
     */
    private void setTasks(ComponentName... topActivities) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (ComponentName topActivity : topActivities) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = topActivity;
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /**
     * True once the backend has a push log whose message is the id and whose isException equals
     * the given flag.
     */
    private static boolean logged(String messageId, String isException) {
        return backend.kept("pushLogs").stream()
                .anyMatch(l -> messageId.equals(l.get("message")) && isException.equals(l.get("isException")));
    }
}
