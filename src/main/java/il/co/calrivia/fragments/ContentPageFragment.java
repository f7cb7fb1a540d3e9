package il.co.calrivia.fragments;

import android.os.Bundle;
import android.view.View;

import il.co.calrivia.R;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.server_request_data.ContentPage;
import il.co.calrivia.widgets.InManageTextView;
import il.co.calrivia.widgets.InmanageWebView;

/**
 * Shows a content page: its title, and its URL or else its HTML content in a web view.
 */
public class ContentPageFragment extends BaseFragment {
    public static final String KEY_CONTENT_PAGE_RESPONSE = "content_page_response";
    private ContentPage contentPage;
    private InManageTextView tvContentPageTitle;
    private InmanageWebView wvContentPage;

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getContentResource() {
        return R.layout.fragment_content_page;
    }

    @Override
    public void loadBundleData(Bundle bundle) {
        super.loadBundleData(bundle);
        contentPage = (ContentPage) bundle.getSerializable(KEY_CONTENT_PAGE_RESPONSE);
    }

    @Override
    protected void initViews(View view) {
        tvContentPageTitle = (InManageTextView) view.findViewById(R.id.tvContentPageTitle);
        wvContentPage = (InmanageWebView) view.findViewById(R.id.wvContentPage);
        wvContentPage.initWebView(app().getRequestManager());
        if (contentPage == null) {
            return;
        }
        String url = contentPage.getUrl();
        if (url != null && !url.isEmpty()) {
            wvContentPage.loadUrl(url);
        } else {
            wvContentPage.loadDataWithBaseURL(null, contentPage.getContent(), "text/html", "utf-8", null);
        }
    }

    @Override
    protected void initTexts(Translations translations) {
        tvContentPageTitle.setText(contentPage != null && contentPage.getTitle() != null ? contentPage.getTitle() : "");
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public boolean onBackPressed() {
        if (wvContentPage.canGoBack()) {
            wvContentPage.goBack();
            return true;
        }
        return false;
    }
}
