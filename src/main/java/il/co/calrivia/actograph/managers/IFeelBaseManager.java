/*
 * Base for this app's managers; app() returns the app's own application type.
 */
package il.co.calrivia.actograph.managers;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.managers.BaseManager;

public abstract class IFeelBaseManager extends BaseManager {
	public IFeelBaseManager(IFeelApplication baseApplication) {
		super(baseApplication);
	}

	@Override
	public IFeelApplication app() {
		return IFeelApplication.getApp();
	}
}
