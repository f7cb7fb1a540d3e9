/*
 * Drives the drawer menu and a start-up deep link to the screens they lead to. clickMenu waits out
 * the screen-change throttle and opens the drawer. It then waits until the drawer's RecyclerView
 * has rows and clicks the row whose text equals the title. Web pages are checked through the last
 * URL loaded into the content WebView, built from the backend's port. Content pages are checked
 * through their title and the pageId of the last getContentPage request.
 */
package il.co.calrivia.actograph.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.R;
import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.activities.MainActivity;
import il.co.calrivia.actograph.activities.StartUpActivity;
import il.co.calrivia.fragments.ContentPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainFragmentTest extends AppTestCase {

    @Test
    public void drawerMenuLeadsToEachScreen() {
        keepSignedInParticipant();
        MainActivity main = startApp();

        clickMenu(main, "Send feedback");
        runUntil(() -> showing(main) instanceof SendFeedbackFragment);

        clickMenu(main, "Questionnaire");
        runUntil(() -> showing(main) instanceof QuestionnaireFragment);

        clickMenu(main, "Articles");
        runUntil(() -> showing(main) instanceof ContentPageFragment);
        // The backend listens on a local port, so the expected URL is built from backend.port().
        assertEquals("http://localhost:" + backend.port() + "/pages/articles", shadowOf(webView(main)).getLastLoadedUrl());

        clickMenu(main, "Questions and answers");
        // The previous page already shows a ContentPageFragment, so the fragment type cannot
        // signal the switch; the loaded URL is awaited instead.
        runUntil(() -> ("http://localhost:" + backend.port() + "/pages/qa").equals(shadowOf(webView(main)).getLastLoadedUrl()));

        // content pages 5 and 3, asked for by id
        for (String title : new String[]{"How the app works", "Terms of use"}) {
            clickMenu(main, title);
            // Each page shows once its title view holds the menu title.
            runUntil(() -> title.equals(((TextView) main.findViewById(R.id.tvContentPageTitle)).getText().toString()));
        }
        // The last getContentPage request carries pageId "3", sent as a string, for the last title
        // clicked.
        assertEquals("3", backend.received("getContentPage").get(backend.received("getContentPage").size() - 1).get("pageId"));
    }

    @Test
    public void startUpDeepLinkOpensItsPage() {
        keepSignedInParticipant();
        // The page=3 query of the link names the content page to open.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("imindspace://?page=3"));
        Robolectric.buildActivity(StartUpActivity.class, link).setup();
        // A one-element array lets the lambda below keep the started intent it polls for.
        Intent[] started = new Intent[1];
        // StartUpActivity starts the next activity asynchronously, so the test polls until a start
        // is recorded.
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // MainActivity is built from the started intent, so whatever StartUpActivity put into it
        // reaches the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();

        // the page comes with the backend's answer, within the screen change throttle
        runUntil(() -> showing(main) instanceof ContentPageFragment
                && "Terms of use".equals(((TextView) main.findViewById(R.id.tvContentPageTitle)).getText().toString()));
    }

    private void clickMenu(MainActivity main, String title) {
        // The throttle is waited out first; a click made too soon after the last screen change
        // would not lead anywhere.
        waitForScreenChange();
        // The menu button id comes from the actograph R class, while the drawer and page ids come
        // from the il.co.calrivia R class imported above.
        main.findViewById(il.co.calrivia.actograph.R.id.ivMenuBtn).performClick();
        FrameLayout drawer = main.findViewById(R.id.drawerViewLeft);
        // The drawer fills after the click: the test waits for its RecyclerView child and for at
        // least one row in it.
        runUntil(() -> drawer.getChildCount() > 0 && ((RecyclerView) drawer.getChildAt(0)).getChildCount() > 0);
        RecyclerView menu = (RecyclerView) drawer.getChildAt(0);
        // Only rows currently laid out are children of the RecyclerView, so a title scrolled out
        // of view is not found and ends in the AssertionError below.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    private static android.webkit.WebView webView(MainActivity main) {
        return main.findViewById(R.id.wvContentPage);
    }
}
