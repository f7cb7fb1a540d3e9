/*
 * Sends the app's server calls through one shared Volley queue and handles what happens when they
 * finish. Each BaseServerRequest gets its user agent, token, timeout and retry limit here, and is
 * then tracked by method name in a map until its done listener removes it. Failed requests come
 * back through sendRetry, which re-queues them after a delay, and error dialogs can route the user
 * to login listeners, an app restart or the onErrorMessageClick hook. init must run before login
 * listeners are added, and getRequestQueue must run before the cookie store is read.
 */
package il.co.calrivia.managers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;

import il.co.calrivia.R;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.data.ApiCallLog;
import il.co.calrivia.intefraces.IWebView;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse;
import il.co.calrivia.utils.DialogButton;
import il.co.calrivia.utils.LoggingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie2;
import org.apache.http.params.BasicHttpParams;

public class BaseRequestManager extends BaseManager implements IWebView{
	public static final String SERVER_VERSION_NAME = "1.2";
	public static final String SERVER_VERSION = "1.2/";
	public static final String BASE_URL_MIDDLE = "/api/android/";
	/**
	 * Read from resources when the class loads, so the application returned by
	 * BaseApplication.getApp() must already exist by then.
	 */
	public static final String BASE_URL_HOST = BaseApplication.getApp().getResources().getString(R.string.base_url_live);
	/**
	 * Built from the host, "/api/android/" and "1.2/", so it ends in a slash.
	 */
	public static final String FULL_BASE_URL =  BASE_URL_HOST + BASE_URL_MIDDLE + SERVER_VERSION;

	private static final String TOKEN_KEY = "applicationToken";

	public static final String FILENAME = "BaseRequestManager";
    public static final String HOST_URL_KEY = "hostUrl";
    public static final int DEFAULT_TIMEOUT = 8000;

	/**
	 * Single shared instance; reset() clears it so the next getInstance builds a new one.
	 */
	private static BaseRequestManager sInstance = null;
    private RequestQueue mRequestQueue;
    public String baseUrl = null;
    private AbstractHttpClient httpClient;
    private static final String KEY_ALERT_NO_ACCESS_TO_SERVER = "alert_no_access_to_server";
    private static final int DELAY_BETWEEN_REQUESTS = 1500;
    /**
     * Keyed by method name, so a second request with the same method name replaces the first until
     * one of them finishes.
     */
    private HashMap<String, BaseServerRequest> baseServerRequestMap;
    /**
     * Collects the ApiCallLog of every finished request; init() starts a new empty list.
     */
    private List<ApiCallLog> apiCallsLog = new ArrayList<>();
    private ProgressDialog progressDialog;
    public static final String SERVER_HOST_URL_FILE_NAME = "serverUrl";

	protected BaseRequestManager(BaseApplication app) {
		super(app);
	}

	/**
	 * Synchronized so that two threads asking at the same time cannot build two instances; the app
	 * argument is only used on the first call.
	 */
	public synchronized static BaseRequestManager getInstance(BaseApplication app) {
        if (sInstance == null)
        	sInstance = new BaseRequestManager(app);

        return sInstance;
    }

	public static String getBaseUrlHost(){
		return BASE_URL_HOST;
	}

	@Override
	public void reset() {
		super.reset();
		sInstance = null;
	}

	public String getUserAgentName(){
		// SERVER_VERSION carries its trailing slash, so the header reads as the application name,
		// then "/1.2/(", then the system http.agent property, then ")".
		return app().getApplicationNameHeader() + "/" + SERVER_VERSION  + "("+ System.getProperty("http.agent") + ")";
	}

	/**
	 * Created in init(), so adding or removing a listener before init() throws a
	 * NullPointerException.
	 */
	private Set<OnLoginErrorRequestListener> onLoginErrorRequestListenersSet;

	public interface OnLoginErrorRequestListener{
		void onLoginErrorRequest(BaseServerRequest failedServerRequest);
	}

	public void addOnLoginErrorRequestListeners(OnLoginErrorRequestListener listener){
		if(listener != null){
			onLoginErrorRequestListenersSet.add(listener);
		}
	}

	public void removeOnLoginErrorRequestListeners(OnLoginErrorRequestListener listener){
		if(listener != null){
			onLoginErrorRequestListenersSet.remove(listener);
		}
	}


	@Override
	public void init() {
		super.init();
		apiCallsLog = new ArrayList<>();
		onLoginErrorRequestListenersSet = new HashSet<>();
	}

	public HashMap<String, BaseServerRequest> getBaseServerRequestMap() {
		if (baseServerRequestMap == null)
			baseServerRequestMap = new HashMap<String, BaseServerRequest>();
		return baseServerRequestMap;
	}

	public synchronized RequestQueue getRequestQueue() {
        // The Apache client and queue are built once, with plain sockets on port 80 and SSL
        // sockets on 443, and the client is kept so its cookie store can be read later.
        if (mRequestQueue == null) {
            BasicHttpParams httpParams = new BasicHttpParams();
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(ccm, httpParams);
            this.mRequestQueue = Volley.newRequestQueue(app(),new HttpClientStack(httpClient));
        }
		// Runs on every call, not only on the first build, so a cookie named "cookie" is added to
		// the store each time the queue is fetched.
		setCookie();
		return mRequestQueue;
	}

	private void setCookie(){
		BasicClientCookie2 cookie = new BasicClientCookie2("cookie", "");
		httpClient.getCookieStore().addCookie(cookie);
	}

	public CookieStore getCookieStore() {
		// httpClient is only assigned inside getRequestQueue, so this needs the queue to have been
		// built first.
		return httpClient.getCookieStore();
	}

    @Override
    public List<Cookie> getCocCookieList() {
        return getCookieStore().getCookies();
    }

    @Override
    public String getBaseHostUrl() {
        return BASE_URL_HOST;
    }

	public <T> void addToRequestQueue(Request<T> serverRequest, String tag) {
		// A null or empty tag falls back to FILENAME, so cancelPendingRequests(FILENAME) reaches
		// untagged requests sent this way.
		serverRequest.setTag(TextUtils.isEmpty(tag) ? FILENAME : tag);
		getRequestQueue().add(serverRequest);
	}

	public void addToRequestQueue(BaseServerRequest jsonServerRequest) {
		addToRequestQueue(jsonServerRequest, "progressBar");
	}
	/**
	 * Synchronized because requests can arrive from the main thread and, via sendRetryRequest,
	 * from a posted retry. The steps prepare the request fully before it reaches the queue.
	 */
	public synchronized void addToRequestQueue(BaseServerRequest jsonServerRequest, String tag) {
		
		boolean checkRestartApp = jsonServerRequest.getOptionsRequest().isCheckRestartApp();
		// Unlike the generic overload, a null tag becomes an empty string here instead of
		// FILENAME.
		if (tag == null)
			tag = "";
		jsonServerRequest.setTag(tag);
		jsonServerRequest.setUserAgent(getUserAgentName());
		//Must check for session expired first!
		if (checkRestartApp) {
			app().restartIfTimePassed();
		}
		if(jsonServerRequest.getOptionsRequest().isShowProgressDialog())
			showRequestView(jsonServerRequest, tag);
		// This listener removes the request from the map, hides the progress bar and records its
		// log when the call ends.
		jsonServerRequest.addOnServerRequestDoneListener(onServerRequestDoneListener);
		
		//add to requests Map
		getBaseServerRequestMap().put(jsonServerRequest.getMethodName(), jsonServerRequest);
		// init Retry
		if (jsonServerRequest.getMaxSendRetryRequest() == 0) {
			jsonServerRequest.setMaxSendRetryRequest(jsonServerRequest.getOptionsRequest().isShouldRetry()? getMaxRetryRequest() : 0);
		}
		jsonServerRequest.addRetry();
		app().saveTimeToRestartOnLastRequest();
		// The token is added again on each pass, retries included.
		if(app().getSessionData().hasApplicationToken()){
			jsonServerRequest.addParam(TOKEN_KEY, app().getSessionData().getApplicationToken());
		}
			
		int methodTimeout = getMethodTimeOut(jsonServerRequest.getMethodName());
			
		// Volley's own retries are turned off with zero retries and no backoff, so every retry
		// goes through sendRetry instead.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(methodTimeout, 0, 0f);
		jsonServerRequest.setRetryPolicy(retryPolicy);
		// save log
		jsonServerRequest.getApiCallLog().saveBeforeSendRequest();
		getRequestQueue().add(jsonServerRequest);
	}

	/**
	 * A method listed in the declaration's exceptional map gets its stored number times
	 * TimeManager.SECOND, so an entry of 20 gives 20 * TimeManager.SECOND. Other methods get the
	 * declaration's general timeout, and with no declaration loaded the timeout is 8000.
	 */
	private int getMethodTimeOut(String methodName) {
		if(app().getSessionData().getGeneralDeclarationResponse() != null){
			if(app().getSessionData().getGeneralDeclarationResponse().getExceptionalTimeoutMethodsMap().containsKey(methodName)){
				return ((Number) app().getSessionData().getGeneralDeclarationResponse().getExceptionalTimeoutMethodsMap().get(methodName)).intValue() * TimeManager.SECOND;
			}else{
				return app().getSessionData().getGeneralDeclarationResponse().getMethodTimeout(); 
			}
		}

		return DEFAULT_TIMEOUT;
	}

	private void showRequestView(BaseServerRequest jsonServerRequest, String tag) {
		// Nothing is shown while the app is in the background. The toast is posted to the current
		// activity's UI thread because requests may be queued from other threads.
		if (BaseApplication.isAppInForeground(app())) {
			final String methodName = jsonServerRequest.getMethodName();
				
			if (app().getCurrentActivity() != null) {
				app().getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMethodNameToast(methodName);
					}
				});
			}

            if(jsonServerRequest.isShowProgressBar()) {
                showProgressDialog();
            }
		}
	}

	private void showProgressDialog() {
	}

	/**
	 * Falls back to 3 attempts until the general declaration has been received.
	 */
	private int getMaxRetryRequest() {
		
		BaseGeneralDeclarationResponse generalDeclarationResponse = app().getSessionData().getGeneralDeclarationResponse();
		if (generalDeclarationResponse == null) 
			return 3;
		
		return generalDeclarationResponse.getMethodAttempts(); 
	}

	private void showMethodNameToast(String methodName) {
		// The toast shows only for users whose account has the toast flag set.
		if (app().getUserAccountManager().getUser().isShowToast())
			Toast.makeText(app(), methodName, Toast.LENGTH_SHORT).show();
	}
	
	private void hideProgressBar(BaseServerRequest serverRequest){
		if(serverRequest.isShowProgressBar()) {
			// Dismissed only if a dialog exists and is still showing, so a repeated call is
			// harmless.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	
	private void onFinishRequest(BaseServerRequest serverRequest) {
		// Uses the field directly; addToRequestQueue has already created the map through
		// getBaseServerRequestMap.
		baseServerRequestMap.remove(serverRequest.getMethodName());
		hideProgressBar(serverRequest);
	}
	
	private OnServerRequestDoneListener onServerRequestDoneListener = new OnServerRequestDoneListener() {
		
		@Override
		public void onSuccess(String key, BaseServerRequest serverRequest, BaseServerRequestResponse p_serverRequestSuccessResponse) {
			onFinishRequest(serverRequest);
			// Success may still show the server's response message in an alert when the request
			// asks for messages.
			showMessage(serverRequest.isShowMessage(), p_serverRequestSuccessResponse.getResponseMessage());

            LoggingHelper.d(serverRequest.getApiCallLog().toString());
			if (serverRequest != null && serverRequest.getApiCallLog() != null){
				// The log is kept only when the request has one. The debug line above it already
				// reads that log without a check.
				apiCallsLog.add(serverRequest.getApiCallLog());
			}
		}
		
		@Override
		public void onFailure(String key, BaseServerRequest serverRequest, ServerRequestFailureResponse serverRequestFailureResponse) {
            LoggingHelper.d(serverRequest.getApiCallLog().toString());
			onFinishRequest(serverRequest);
			// The error dialog and the plain message are separate flags, so a failure can show
			// both, one or neither.
			if(serverRequest.isShowErrorMessage()){
                showErrorMessage(serverRequest, serverRequestFailureResponse);
			}

			if (apiCallsLog != null)
				apiCallsLog.add(serverRequest.getApiCallLog());

			showMessage(serverRequest.isShowMessage(), serverRequestFailureResponse.getResponseMessage());
		}

		private void showMessage(boolean isShowMessage, String responseMessage) {
			if (isShowMessage)
				app().getDialogManager().showAlertDialog(responseMessage);
		}


	};
	
	
	/**
	 * True when no tracked request wants a progress bar, and also when the map is empty.
	 */
	public boolean isRequestsShownProgressBarEmpty(){
		for(String methodName:getBaseServerRequestMap().keySet()){
			if( getBaseServerRequestMap().get(methodName).isShowProgressBar()){
				return false;
			}
		}
		return true;
	}

	public void sendRetry(String method, VolleyError error){
		// An unknown method name gives null, which the next overload ignores.
		BaseServerRequest serverRequest = getBaseServerRequestMap().get(method);
		sendRetry(error, serverRequest);
	}

	public void sendRetry(VolleyError error, BaseServerRequest serverRequest){
		if(serverRequest!=null){
			// A TimeoutError waits 1500 ms. Other errors wait the server's recall delay, for
			// example 5000 ms when no declaration is loaded. A request with no retries left is
			// told to fail instead.
			if(serverRequest.isSendRetry())
				sendRetryRequest(serverRequest, error instanceof TimeoutError ? DELAY_BETWEEN_REQUESTS : getServerRecall());
			else
				serverRequest.notifyFailure();
		}
	}

	/**
	 * Defaults to 5000 until the general declaration supplies a value.
	 */
	private int getServerRecall() {
		BaseGeneralDeclarationResponse generalDeclarationResponse = app().getSessionData().getGeneralDeclarationResponse();
		if (generalDeclarationResponse == null)
			return 5000;
		
		return generalDeclarationResponse.getServerRecall(); 
	}

	public void showErrorMessage(final BaseServerRequest baseServerRequest, ServerRequestFailureResponse serverRequestFailureResponse) {

		BaseAppManager appManager = app().getAppManager();

        final int errorId = serverRequestFailureResponse.getErrorId();

        // Only failures with non-null content get a dialog. Empty content is replaced by the
        // translated "no access to server" text, which is written back before the dialog is shown.
        if(serverRequestFailureResponse.getContent() != null){
			String defaultMessage = appManager.getTranslation(KEY_ALERT_NO_ACCESS_TO_SERVER, R.string.no_access_to_server);
			String defaultContent = serverRequestFailureResponse.getContent() == null || serverRequestFailureResponse.getContent().isEmpty() ? defaultMessage : serverRequestFailureResponse.getContent();
					
			String buttonTitle = appManager.getTranslation("alert_confirm", R.string.alert_confirm);
	
			DialogButton confirmButton = new DialogButton(buttonTitle, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The action is chosen when the button is pressed, not when the dialog is
					// built. Registration error ids go to the login listeners, throw-list ids
					// restart the app, and any other id goes to onErrorMessageClick. With no
					// declaration loaded, pressing the button does nothing more.
					BaseGeneralDeclarationResponse generalDeclarationResponse = app().getSessionData().getGeneralDeclarationResponse();
					if (generalDeclarationResponse != null) {
						if(generalDeclarationResponse.getRegistertionErrorList().contains(errorId)){ 
							if(baseServerRequest != null)
								notifyOnLoginErrorRequest(baseServerRequest);
                        }
						else if(generalDeclarationResponse.getThrowErrorList().contains(errorId)){
							app().restartApp();
                        }else{
							onErrorMessageClick(generalDeclarationResponse, baseServerRequest, errorId);
						}
						
					}
				}
			});
			serverRequestFailureResponse.setContent(defaultContent);
			app().getDialogManager().showErrorDialog(serverRequestFailureResponse, confirmButton);
		}
	}

	private void notifyOnLoginErrorRequest(BaseServerRequest failedServerRequest) {
		for(OnLoginErrorRequestListener listener:onLoginErrorRequestListenersSet){
			listener.onLoginErrorRequest(failedServerRequest);
		}
	}

	/**
	 * Empty here; subclasses override it to handle error ids that are in neither list.
	 */
	protected void onErrorMessageClick(BaseGeneralDeclarationResponse generalDeclarationResponse,final BaseServerRequest baseServerRequest, int errorId) {};

    public void cancelPendingRequests(Object tag) {
        // Before the queue has been built there is nothing to cancel, so the call does nothing.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void cancelPendingRequests(String tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
    public String getBaseUrl() {

        // Order of lookup: the field, then the value saved on disk under FILENAME/hostUrl, then
        // the built-in host. A value read from disk is cached in the field.
        if (baseUrl == null || baseUrl.isEmpty())
            baseUrl = app().readFromDisk(FILENAME, HOST_URL_KEY);
        if (baseUrl == null || baseUrl.isEmpty())
            baseUrl = BASE_URL_HOST + BASE_URL_MIDDLE + SERVER_VERSION;

		if(!baseUrl.contains(BASE_URL_MIDDLE + SERVER_VERSION))
			baseUrl += BASE_URL_MIDDLE + SERVER_VERSION;

        return baseUrl;
    }

	public void setBaseUrl(String pBaseUrl) {

		if(!pBaseUrl.contains(BASE_URL_MIDDLE))
			pBaseUrl = pBaseUrl + BASE_URL_MIDDLE;

		if(!pBaseUrl.contains(SERVER_VERSION))
			pBaseUrl += SERVER_VERSION;

        baseUrl = pBaseUrl;
    }

	/**
	 * Each retry gets its own Timer, whose thread ends with its one task; the request is handed
	 * back to the main thread. It goes back through the application's request manager, so the
	 * token, retry count and timeout are applied again.
	 */
	private void sendRetryRequest(final BaseServerRequest serverRequest, int recall) {
		
		Timer timer = new Timer();
		
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				new Handler(Looper.getMainLooper()).post(() -> app().getRequestManager().addToRequestQueue(serverRequest));
			}
		};
		
		// The delay is in milliseconds: 1500 after a timeout, or the server recall value
		// otherwise.
		timer.schedule(timerTask, recall);
	}

	/**
	 * Returns the live list rather than a copy, and init() replaces it with a new one.
	 */
	public List<ApiCallLog> getApiCallsLog() {
		return apiCallsLog;
	}
}
