/*
 * Checks the drawer manager over a real DrawerLayout that holds a content view plus a left and a
 * right drawer. Opening a drawer reports to its listener, and a locked open keeps the other drawer
 * hidden. A drawer opened while the other is closing ends up open. Setup lays the activity out
 * before the manager is built, and each action is followed by slide so its animation finishes
 * before the checks.
 */
package il.co.calrivia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerManagerTest {
    private Activity activity;
    private DrawerLayout layout;
    private FrameLayout left;
    private FrameLayout right;
    private DrawerManager drawers;

    @Before
    public void showDrawers() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new DrawerLayout(activity);
        left = new FrameLayout(activity);
        right = new FrameLayout(activity);
        // The content view is added first at full size; each drawer is 300 pixels wide and takes
        // its side from its gravity, START for left and END for right.
        layout.addView(new FrameLayout(activity), new DrawerLayout.LayoutParams(-1, -1));
        layout.addView(left, new DrawerLayout.LayoutParams(300, -1, Gravity.START));
        layout.addView(right, new DrawerLayout.LayoutParams(300, -1, Gravity.END));
        activity.setContentView(layout);
        // Idling lays the views out so the drawers have positions before any of them opens.
        shadowOf(Looper.getMainLooper()).idle();
        drawers = new DrawerManager(layout, left, right);
    }

    /** The host draws no frames: the slides run frame by frame here. */
    private void slide() {
        // Sixty steps of 16 milliseconds advance about a second, and each computeScroll moves the
        // drawer one step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    @Test
    public void theLeftDrawerTellsItsListenerItOpened() {
        List<String> heard = new ArrayList<>();
        drawers.openLeftDrawer(new View(activity), new DrawerManager.DrawerFinishedActionListener() {
            @Override
            public void onDrawerLayoutOpened() {
                heard.add("opened");
            }

            @Override
            public void onDrawerLayoutClosed() {
                heard.add("closed");
            }
        });
        slide();
        // Only "opened" is heard; the close callback does not fire during an open.
        assertEquals("[opened]", heard.toString());
    }

    @Test
    public void aLockedDrawerOpensAloneAndStaysLocked() {
        drawers.openLeftDrawer(new View(activity), true, null);
        slide();
        assertTrue(layout.isDrawerOpen(left));
        assertFalse(layout.isDrawerVisible(right));
        assertTrue(drawers.isDrawerLocked());
    }

    @Test
    public void theOtherDrawerOpenedWhileOneClosesStaysOpen() {
        drawers.openLeftDrawer(new View(activity), null);
        slide();
        // The right drawer is opened right after closeDrawer, with no slide between, so the two
        // animations overlap.
        drawers.closeDrawer();
        View menu = new View(activity);
        drawers.openRightDrawer(menu, null);
        slide();
        assertTrue(layout.isDrawerOpen(right));
        assertTrue(drawers.isViewVisible(menu));
    }
}
