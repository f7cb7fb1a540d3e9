/*
 * Checks how BasePaymentManager drives a payment WebView. showWebView loads the page and installs
 * a WebViewClient, and that client inspects the URL of each finished page. A "/success/" path
 * passes its json query parameter to onPaymentSuccess. A "/failure/" path passes it to
 * onPaymentFailure and, when a url parameter is present, loads that page. The Payment subclass
 * only stores what it receives in the test's fields.
 */
package il.co.calrivia.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class BasePaymentManagerTest extends AppTestCase {
    private JSONObject success;
    private JSONObject failure;

    /**
     * An inner class, not a static one, so its callbacks can write the enclosing test's fields.
     */
    private class Payment extends BasePaymentManager {
        Payment() {
            super(app);
        }

        @Override
        protected void onPaymentSuccess(String url, JSONObject jsonObject) {
            success = jsonObject;
        }

        @Override
        protected void onPaymentFailure(JSONObject jsonObject) {
            failure = jsonObject;
        }
    }

    @Test
    public void paymentPagesReportSuccessOrFailureWithTheirJson() throws JSONException {
        String pay = app.getString(R.string.base_url_live) + "/pay";
        WebView webView = new WebView(app);
        new Payment().showWebView(webView, pay);
        assertEquals(pay, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The JSON is URI-encoded into the query, so the manager must decode it before parsing.
        // orderId 7 comes back as an int.
        client.onPageFinished(webView, pay + "/success/?json=" + Uri.encode("{\"orderId\":7}"));
        assertEquals(7, success.getInt("orderId"));

        // a failure may name the page to go on to
        client.onPageFinished(webView, pay + "/failure/?json=" + Uri.encode("{\"reason\":\"declined\"}") + "&url=" + pay + "/retry");
        assertEquals("declined", failure.getString("reason"));
        // The url parameter follows the json parameter after '&' and must become the next loaded
        // page.
        assertEquals(pay + "/retry", shadowOf(webView).getLastLoadedUrl());
    }
}
