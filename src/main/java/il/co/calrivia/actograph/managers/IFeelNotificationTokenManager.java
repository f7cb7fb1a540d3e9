/*
 * Push token manager of the study app. It is a lazily created singleton that reset drops, and it
 * replaces the base request with one that also sends the device's id and model.
 */
package il.co.calrivia.actograph.managers;


import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.server_request.IFeelRegisterPushNotificationServerRequest;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.managers.NotificationTokenManager;
import il.co.calrivia.server_requests.RegisterPushNotificationServerRequest;
import il.co.calrivia.utils.DeviceUtils;

/**
 * Registers the push token together with the device model.
 */
public class IFeelNotificationTokenManager extends NotificationTokenManager {
	private static IFeelNotificationTokenManager iFeelNotificationTokenManager;

	private IFeelNotificationTokenManager(IFeelApplication app) {
		super(app);
	}

	public static IFeelNotificationTokenManager getInstance(IFeelApplication app) {
		// The first caller's application is kept; later calls return the same instance whatever
		// they pass in.
		if (iFeelNotificationTokenManager == null)
			iFeelNotificationTokenManager = new IFeelNotificationTokenManager(app);
		return iFeelNotificationTokenManager;
	}

	@Override
	public void reset() {
		super.reset();
		// After reset, the next getInstance builds a new manager.
		iFeelNotificationTokenManager = null;
	}

	@Override
	protected RegisterPushNotificationServerRequest getRegisterPushNotificationServerRequest(String token, OnServerRequestDoneListener onServerRequestDoneListener) {
		// The token is sent together with the device id from DeviceUtils and the device model.
		return new IFeelRegisterPushNotificationServerRequest(token, DeviceUtils.getUuid(app()), DeviceUtils.getModelDevice(), onServerRequestDoneListener);
	}
}
