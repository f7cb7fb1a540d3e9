/*
 * Shows a questionnaire in a web view and reports when it ends. loadBundleData reads the start URL
 * and a finishing deep link from the arguments, and initViews then loads that URL. initListeners
 * watches each page load and calls the registered finish listener once a finished page's URL
 * equals the deep link exactly. Back presses walk the web view's history first.
 */
package il.co.calrivia.actograph.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import il.co.calrivia.actograph.R;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.widgets.InmanageWebView;

public class QuestionnaireFragment extends IFeelBaseFragment {
	/**
	 * Argument keys; GeneralManager.startQuestionnaire fills both before pushing this fragment.
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_FINSIH_QUESTIONNAIRE_DEEP_LINK = "finishQuestionnaireDeepLink";
	private String url;
	private String finishQuestionnaireDeepLink;
	private InmanageWebView wb;
	/**
	 * Optional; when it is null, reaching the finish link only logs.
	 */
	private OnQuestionnaireFinishedListener onQuestionnaireFinishedListener;

	public void setOnQuestionnaireFinishedListener(OnQuestionnaireFinishedListener onQuestionnaireFinishedListener) {
		this.onQuestionnaireFinishedListener = onQuestionnaireFinishedListener;
	}

	@Override
	public String getFragmentSimpleName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getFragmentScreenName() {
		return getFragmentSimpleName();
	}

	@Override
	public void loadBundleData(Bundle bundle) {
		super.loadBundleData(bundle);
		url = bundle.getString(KEY_URL);
		finishQuestionnaireDeepLink = bundle.getString(KEY_FINSIH_QUESTIONNAIRE_DEEP_LINK);
	}

	@Override
	protected void initViews(View view) {
		wb = (InmanageWebView) view.findViewById(R.id.wb);
		wb.initWebView(app().getRequestManager());
		wb.loadUrl(url);
	}

	@Override
	protected void initTexts(Translations texts) {
	}

	@Override
	protected void initListeners() {
		wb.setOnUrlChangedListener(new InmanageWebView.OnUrlChangedListener() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LoggingHelper.d(url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				LoggingHelper.d(error.getDescription().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LoggingHelper.d(url);
				// Returning false lets the web view load every link itself, so this callback only
				// logs.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LoggingHelper.d(url);
				// Exact string equality: a finish URL with extra query text or a trailing slash
				// does not match, and a missing deep link (null) never matches.
				if(url.equals(finishQuestionnaireDeepLink)) {
					if(onQuestionnaireFinishedListener != null)
						onQuestionnaireFinishedListener.OoQuestionnaireFinished();
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		// When the web view has no history, the base class's answer is returned unchanged.
		boolean isPreformBack = super.onBackPressed();
		if(wb.canGoBack()) {
			// the web view handles the back navigation, so the result is inverted
			wb.goBack();
			isPreformBack = !isPreformBack;
		}
		return isPreformBack;
	}

	@Override
	protected int getContentResource() {
		return R.layout.fragment_questionnaire;
	}

	public interface OnQuestionnaireFinishedListener {
		public void OoQuestionnaireFinished();
	}
}
