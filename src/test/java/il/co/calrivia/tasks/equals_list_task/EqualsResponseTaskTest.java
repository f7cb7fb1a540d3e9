/*
 * Checks EqualsResponseTask, which compares two lists and hands an EqualsResult to a callback. The
 * same items in another order count as unchanged, while a differing item counts as changed.
 */
package il.co.calrivia.tasks.equals_list_task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqualsResponseTaskTest {

    @Test
    public void listsWithTheSameItemsInAnyOrderAreUnchanged() throws InterruptedException {
        // Each slot is filled by its callback and stays null until that comparison reports.
        EqualsResponseTask.EqualsResult[] results = new EqualsResponseTask.EqualsResult[2];

        new EqualsResponseTask<String>().startEquals(Arrays.asList("a", "b"), Arrays.asList("b", "a"), result -> results[0] = result);
        new EqualsResponseTask<String>().startEquals(Arrays.asList("a", "b"), Arrays.asList("a", "c"), result -> results[1] = result);

        // The callbacks arrive asynchronously, so the loop idles the main looper, letting anything
        // posted there run, and sleeps, for up to 10 seconds. A result still missing then makes
        // the asserts below throw.
        long end = System.currentTimeMillis() + 10000;
        while ((results[0] == null || results[1] == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse(results[0].isResponseChanged());
        assertTrue(results[1].isResponseChanged());
    }
}
