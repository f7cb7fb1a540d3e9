/*
 * Runs a payment page inside a WebView as a three-step process built on BaseProcessManager, kept
 * as one shared instance until reset clears it. showWebView attaches a client that watches every
 * finished page, URL-decodes its address and routes it by marker: the success path parses the JSON
 * after "json=" and calls onPaymentSuccess; the failure path calls onPaymentFailure and may load a
 * follow-up address found after "&url="; an error-code address calls onErrorMessageFromCreditCard.
 * Subclasses supply the outcome callbacks and can change the last step.
 */
package il.co.calrivia.managers;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseResponse;
import il.co.calrivia.utils.FileUtils;
import il.co.calrivia.utils.LoggingHelper;

import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePaymentManager extends BaseProcessManager {

	public static final String PREFIX_START_URL = "json=";
	public static final String PREFIX_SUCCESS_URL = "/success/?";
	public static final String PREFIX_FAILURE_URL = "/failure/?";
	public static final String PREFIX_DATA_URL = "&url=";
	public static final String PREFIX_ERROR = "ErrorCode=";

	public static final String REQUEST_PAYMENT_TYPE_KEY = "getToken";

	public static final int REQUEST_PAYMENT = 0;

	private static final int FIRST_STEP_START_PAYMENT_MANAGER = 1;
	private static final int LAST_STEP_STOP_PAYMENT_MANAGER = 3;

	private static BasePaymentManager basePaymentManager;

	private WebView webView;
	private String webViewUrl;

	protected BasePaymentManager(BaseApplication app) {
		super(app);
	}

	public static BasePaymentManager getInstance(BaseApplication app) {
		if (basePaymentManager == null) {
			basePaymentManager = new BasePaymentManager(app);
		}
		return basePaymentManager;
	}

	/**
	 * Reloads the address saved by the failure path into the view given to showWebView, so
	 * showWebView must have run first.
	 */
	protected void handleResponse(BaseResponse resp) throws JSONException {
		webView.loadUrl(webViewUrl);
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the shared field makes the next getInstance build a fresh manager.
		basePaymentManager = null;
	}

	@Override
	public int getStartStep() {
		return FIRST_STEP_START_PAYMENT_MANAGER;
	}

	@Override
	public int getLastStep() {
		int lastStep;
		// Bundle.getInt returns 0 for a missing key, and 0 equals REQUEST_PAYMENT, so a bundle
		// without "getToken" also ends at step 3; any other value defers to onLastStepPayment.
		if (bundle.getInt(REQUEST_PAYMENT_TYPE_KEY) == REQUEST_PAYMENT) {
			lastStep = LAST_STEP_STOP_PAYMENT_MANAGER;
		} else {
			lastStep = onLastStepPayment();
		}
		return lastStep;
	}

	@Override
	public BaseAppManager.ProcessTypeEnum getProcessType() {
		return BaseAppManager.ProcessTypeEnum.PAYMENT_PROCESS;
	}

	protected int onLastStepPayment() {
		return LAST_STEP_STOP_PAYMENT_MANAGER;
	}

	@Override
	protected void onStartProcess() {
		super.onStartProcess();
		onStartPayment();
	}

	protected void onStartPayment() {

	}

	public void showWebView(WebView webView, String url) {
		this.webView = webView;
		// The client must be set before loading so that even the first page passes through
		// onPageFinished.
		webView.setWebViewClient(client);
		webView.loadUrl(url);
	}

	private WebViewClient client = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			app().getDialogManager().showProgressBarDialog();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LoggingHelper.d(url);
			app().getDialogManager().hideProgressDialog();
			try {
				// Decoding the whole address first lets the markers and the embedded JSON be
				// matched as plain text.
				String currentUrl = URLDecoder.decode(url, "UTF-8");
				// Markers are tested in order, so an address containing both the success and
				// failure paths counts as success.
				if (currentUrl.contains(PREFIX_SUCCESS_URL)) {
					// The JSON is taken as everything after the first "json=" up to the end of the
					// decoded address.
					String json = StringUtils.substringAfter(currentUrl, PREFIX_START_URL);
					JSONObject jsonObj = new JSONObject(json);
					onPaymentSuccess(currentUrl, jsonObj);
				} else if (currentUrl.contains(PREFIX_FAILURE_URL)) {
					String json = StringUtils.substringAfter(currentUrl, PREFIX_START_URL);
					JSONObject jsonObj = new JSONObject(json);
					onPaymentFailure(jsonObj);
					if (currentUrl.contains(PREFIX_DATA_URL)) {
						// The follow-up address is also stored, so a later handleResponse can
						// reload it.
						webViewUrl = StringUtils.substringAfter(currentUrl, PREFIX_DATA_URL);
						webView.loadUrl(webViewUrl);
					}
				} else if (currentUrl.contains(PREFIX_ERROR)) {
					onErrorMessageFromCreditCard();
				}
			} catch (Exception x) {
				// Any decode or JSON parse error is logged and swallowed, so no outcome callback
				// runs for that page.
				FileUtils.saveException(x, LoggingHelper.getMethodName());
			}
		}
	};

	private void onErrorMessageFromCreditCard() {
	}

	// *****************************************************
	// ** callback methods
	//

	/**
	 * called when the payment page reports success
	 */
	protected void onPaymentSuccess(String url, JSONObject jsonObject) {
	}

	/**
	 * called when the payment page reports failure
	 * 
	 * @param jsonObject
	 */

	protected void onPaymentFailure(JSONObject jsonObject) {
	}
}
