/*
 * Opens the questionnaire for a signed-in participant. The WebView must load the backend's
 * questionnaire URL with the hash of the first kept questionnaire, and back must go back inside
 * the page first. Finishing the page must return to the main screen. No web engine runs the page,
 * so the test fetches it over HTTP itself, follows its first link, and reports the final URL
 * reached as the finished page to the fragment's WebViewClient.
 */
package il.co.calrivia.actograph.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class QuestionnaireFragmentTest extends AppTestCase {

    @Test
    public void questionnairePageLeadsBackToMainScreen() throws IOException {
        keepSignedInParticipant();
        MainActivity main = startApp();
        waitForScreenChange();
        app.getGeneralManager().startQuestionnaire();
        runUntil(() -> showing(main) instanceof QuestionnaireFragment);

        WebView webView = main.findViewById(R.id.wb);
        ShadowWebView page = shadowOf(webView);
        // The hash of the first questionnaire the backend kept must appear in the loaded URL.
        String hash = (String) backend.kept("questionnaires").get(0).get("hash");
        assertEquals("http://localhost:" + backend.port() + "/questionnaire?hash=" + hash, page.getLastLoadedUrl());

        // back goes back in the web view first
        page.setCanGoBack(true);
        // With history available, onBackPressed returns true: back is consumed by one goBack on
        // the WebView and the fragment stays.
        assertTrue(((QuestionnaireFragment) showing(main)).onBackPressed());
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(showing(main) instanceof QuestionnaireFragment);

        // the host plays the web engine: it follows the page's finish link to where it ends
        waitForScreenChange();
        // onPageFinished is called by hand with the URL the finish link ends at, after redirects,
        // as the engine would report it.
        page.getWebViewClient().onPageFinished(webView, followFinishLink(page.getLastLoadedUrl()));
        runUntil(() -> showing(main) instanceof MainFragment);
    }

    private static String followFinishLink(String pageUrl) throws IOException {
        // Takes the first double-quoted href attribute in the page body; the assertion below fails
        // if the page has none.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(get(new URL(pageUrl)).body);
        assertTrue(link.find());
        // The href is resolved against the page URL, so a relative link works, and the URL after
        // redirects is returned.
        return get(new URL(new URL(pageUrl), link.group(1))).url;
    }

    private static Page get(URL url) throws IOException {
        // HttpURLConnection follows redirects within the same protocol by default, so getURL()
        // read after the stream is open gives the address the request ended at.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The body is read whole and decoded as UTF-8; the stream is closed by
            // try-with-resources.
            return new Page(new String(in.readAllBytes(), StandardCharsets.UTF_8), connection.getURL().toString());
        }
    }

    /**
     * Pairs a fetched body with the final URL it came from.
     */
    private static class Page {
        final String body;
        final String url;

        Page(String body, String url) {
            this.body = body;
            this.url = url;
        }
    }
}
