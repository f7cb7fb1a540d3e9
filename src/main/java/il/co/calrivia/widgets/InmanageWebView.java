/*
 * A WebView that must be set up with initWebView after it is built. That call enables JavaScript,
 * copies the session cookies and installs a WebViewClient that forwards four page events to the
 * current OnUrlChangedListener. The listener is looked up at each event, so it can be set before
 * or after initWebView and replaced at any time. Without initWebView the view has neither the
 * cookies nor the forwarding client.
 */
package il.co.calrivia.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import il.co.calrivia.intefraces.IWebView;

import org.apache.http.cookie.Cookie;

/**
 * Web view that runs JavaScript, shares the request client's session cookies, and reports page
 * events to an OnUrlChangedListener.
 */
public class InmanageWebView extends WebView {
    /**
     * May stay null; every forwarding method checks for null first.
     */
    private OnUrlChangedListener onUrlChangedListener;

    public InmanageWebView(Context context) {
        super(context);
    }

    public InmanageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InmanageWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Copies the cookies of iWebView to the web view's cookie store for its host URL, so pages of
     * that host see the same session as the app's requests.
     */
    public void initWebView(IWebView iWebView) {
        getSettings().setJavaScriptEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is process-wide, so accepting cookies here also applies to the app's other
        // web views.
        cookieManager.setAcceptCookie(true);
        // Only name=value is written, for the host URL. The source cookie's domain, path and
        // expiry are not copied, so the web view's store applies its own defaults for that URL.
        for (Cookie cookie : iWebView.getCocCookieList()) {
            cookieManager.setCookie(iWebView.getBaseHostUrl(), cookie.getName() + "=" + cookie.getValue());
        }
        // Replaces any client set earlier; calling initWebView again copies the cookies again and
        // installs a new client.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (onUrlChangedListener != null) {
                    onUrlChangedListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Reported for any failed resource request, not only for the main page.
                super.onReceivedError(view, request, error);
                if (onUrlChangedListener != null) {
                    onUrlChangedListener.onReceivedError(view, request, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a listener this returns false and the web view loads the url itself; a
                // listener takes over the navigation by returning true.
                return onUrlChangedListener != null && onUrlChangedListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onUrlChangedListener != null) {
                    onUrlChangedListener.onPageFinished(view, url);
                }
            }
        });
    }

    public void setOnUrlChangedListener(OnUrlChangedListener onUrlChangedListener) {
        this.onUrlChangedListener = onUrlChangedListener;
    }

    /**
     * Each method mirrors the WebViewClient callback of the same name and gets its arguments
     * unchanged.
     */
    public interface OnUrlChangedListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }
}
