/*
 * Checks that the general manager's mail action starts an activity that carries a send intent
 * addressed only to the given address, read from the started intent's EXTRA_INTENT extra.
 */
package il.co.calrivia.actograph.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.activities.MainActivity;

import org.junit.Test;

public class GeneralManagerTest extends AppTestCase {

    @Test
    public void mailIntentIsAddressedToTheGivenAddress() {
        MainActivity main = startApp();
        app.getGeneralManager().pushMailIntent("study@example.org");

        // The started intent wraps the mail intent in EXTRA_INTENT, so the action and addresses
        // are read from that inner intent and not from the outer one.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"study@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
