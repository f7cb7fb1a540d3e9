package il.co.calrivia.utils;

import android.os.Build;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.data.ApiCallLog;
import il.co.calrivia.data.User;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_requests.OptionsRequest;
import il.co.calrivia.server_requests.ReportExceptionServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {


	private static final String ENTER = "\n";
	private Thread.UncaughtExceptionHandler defaultUEH;

	private BaseApplication app;


	public CustomExceptionHandler(BaseApplication app) {
		this.app = app;
		// The handler in place when this object is built is kept, so uncaughtException can pass
		// the throwable on to it.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	/*
	 * Called for an uncaught Throwable; reports it to the server before passing it on to the default handler.
	 */

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The report is only queued before the default handler runs, which usually ends the
		// process; nothing waits for the request to finish.
		sendExceptionToServer(e);
		defaultUEH.uncaughtException(t, e);// pass the exception on to the default handler (important)
	}

	private void sendExceptionToServer(Throwable e) {

		HashMap<String, String> inputParams = getExceptionParams(e);
		String eParams = getMessageParams(inputParams);
		sendDataException(eParams);

	}

	/**
	 * Method to get all exception params.
	 *
	 * @return a map of params
	 */
	private HashMap<String, String> getExceptionParams(Throwable e) {
		// Only the top frame, where the throwable was raised, is reported; causes are not
		// included.
		StackTraceElement stackTraceElement = e.getStackTrace()[0];
		HashMap<String, String> params = new HashMap<>();
		// May be null; a HashMap accepts it and it is written as "null".
		String message = e.getMessage();
		String versionName = app.getAppVersionName();
		String versionCode = String.valueOf(app.getAppVersionCode());
		String request = getLastRequest();
		String file = stackTraceElement.getFileName();
		String classname = stackTraceElement.getClassName();
		String method = stackTraceElement.getMethodName();
		String line = stackTraceElement.getLineNumber() + "";
		String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		String userId = BaseApplication.getApp().readFromDisk(User.FILE_NAME, "user_id");

		params.put("Platform", "Android");
		params.put("Time", new Date().toString());
		params.put("VersionNumber", versionName);
		params.put("VersionCode", versionCode);
		params.put("OperatingSystem", DeviceUtils.getVersionOperationSystem());
		params.put("Model", DeviceUtils.getModelDevice());
		params.put("sdk", sdkVersion);
		params.put("userId", userId);

		params.put("Message", message);
		params.put("FileName", file);
		params.put("ClassName", classname);
		params.put("MethodName", method);
		params.put("LineNumber", line);
		params.put("LastRequest", request);
		// activityName and fragmentName are left out when no activity is open or the names are null.
		if (app.getCurrentActivity() != null && app.getCurrentActivity().getActivitySimpleName() != null) {
			params.put("activityName", app.getCurrentActivity().getActivitySimpleName());
		}

		if (app.getCurrentActivity() != null && app.getCurrentActivity().getFragmentShowing() != null) {
			params.put("fragmentName", app.getCurrentActivity().getFragmentShowing().getFragmentSimpleName());
		}
		return params;
	}

	/**
	 * Returns only the most recent logged API call, or just a newline when the log is empty.
	 */
	private String getLastRequest() {
		StringBuilder request = new StringBuilder();
		List<ApiCallLog> apiCallsLog = app.getRequestManager().getApiCallsLog();
		int listSize = apiCallsLog.size();
		if (!apiCallsLog.isEmpty()) {
			ApiCallLog call = apiCallsLog.get(listSize - 1);
			request.append(call);
		}
		request.append(ENTER);
		return request.toString();
	}

	/**
	 * Method to get the params of the message.
	 *
	 * @param params will contain the params to add to the massage.
	 * @return the params as text
	 */
	private String getMessageParams(HashMap<String, String> params) {
		StringBuilder message = new StringBuilder();
		// HashMap iteration order is unspecified, so the lines come in no fixed order. Each entry
		// is followed by a blank line: "Message:boom\n\n".
		for (String key : params.keySet()) {
			message.append(key + ":" + params.get(key));
			message.append(ENTER);
			message.append(ENTER);
		}
		return message.toString();
	}

	/**
	 * Method to send the exception to the server.
	 *
	 * @param message will contain the message of the problem.
	 */
	private void sendDataException(String message) {
		// Both outcomes are ignored; the report is not retried.
		ReportExceptionServerRequest request = new ReportExceptionServerRequest(message, new OnServerRequestDoneListener() {
			@Override
			public void onSuccess(String processTag, BaseServerRequest request, BaseServerRequestResponse response) {
				//do nothing
			}

			@Override
			public void onFailure(String processTag, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse failureResponse) {
				//do nothing
			}
		});
		request.setOptionsRequest(new OptionsRequest(false, false, false));
		app.getRequestManager().addToRequestQueue(request);
	}

}
