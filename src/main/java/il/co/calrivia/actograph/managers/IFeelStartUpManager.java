/*
 * Start-up manager of the study app. It uses the app's own general declaration request, and when
 * the answer arrives it copies the collection, upload and wake-up intervals into the user logs
 * manager, the real-time alarm manager and the app logs service. Once start-up is done it opens
 * MainActivity through the app manager. Its instance is kept in the static field it inherits.
 */
package il.co.calrivia.actograph.managers;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.activities.MainActivity;
import il.co.calrivia.actograph.alarm_managers.UserLogsAlarmManager;
import il.co.calrivia.actograph.server_request.IFeelGeneralDeclarationServerRequest;
import il.co.calrivia.actograph.server_respond.IFeelGeneralDeclarationResponse;
import il.co.calrivia.actograph.services.AppLogsService;
import il.co.calrivia.managers.BaseStartUpManager;
import il.co.calrivia.server_requests.GeneralDeclarationServerRequest;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;

/**
 * Start-up of the study app: asks for the app's general declaration, keeps its collection and
 * upload intervals, and ends in the app's main activity.
 */
public class IFeelStartUpManager extends BaseStartUpManager {

	private IFeelStartUpManager(IFeelApplication app) {
		super(app);
	}

	public static BaseStartUpManager getInstance(IFeelApplication app) {
		// The instance lives in the inherited static field, so whatever start-up manager is stored
		// there is returned, and this class is only built while that field is null.
		if (baseStartUpManager == null)
			baseStartUpManager = new IFeelStartUpManager(app);
		return baseStartUpManager;
	}

	@Override
	protected GeneralDeclarationServerRequest getGeneralDeclarationServerRequest() {
		return new IFeelGeneralDeclarationServerRequest(onServerRequestDoneListener);
	}

	@Override
	protected void onGeneralDeclarationResponse(BaseGeneralDeclarationResponse response) {
		// super runs first so the base handling of the declaration is done before the app's own
		// settings are stored.
		super.onGeneralDeclarationResponse(response);
		// The cast relies on the answer coming from the request built in
		// getGeneralDeclarationServerRequest.
		IFeelGeneralDeclarationResponse declaration = (IFeelGeneralDeclarationResponse) response;
		IFeelApplication app = IFeelApplication.getApp();
		UserLogsManager userLogsManager = app.getUserLogsManager();
		userLogsManager.setCollectDataHourInterval(declaration.getCollectDataInterval());
		userLogsManager.setUploadZipFileDay(declaration.getUploadZipFileDay());
		userLogsManager.setUploadZipFileDayInterval(declaration.getUploadZipIntervalInDays());
		userLogsManager.setPeriodsTimePerThread(declaration.getPeriodsTimePerThread());
		// These two settings are kept by the alarm manager and the logs service themselves, not by
		// the user logs manager.
		UserLogsAlarmManager.setWakekupRealTimeServiceSecondsInterval(app, declaration.getWakeupRealTimeServiceInterval());
		AppLogsService.setUploadAppLogsZipFileDaysInterval(app, declaration.getUploadAppLogsZipFileDayInterval());
	}

	@Override
	protected void startNextProcess() {
		app().getAppManager().startMainActivity(MainActivity.class);
	}
}
