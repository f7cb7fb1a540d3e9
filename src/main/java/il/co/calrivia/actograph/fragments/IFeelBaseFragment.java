/*
 * Base of the app's fragments, whose app() returns the static application instance typed as
 * IFeelApplication, so subclasses reach the app's managers without a cast.
 */
package il.co.calrivia.actograph.fragments;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.fragments.BaseFragment;

/**
 * Base of the app's screens.
 */
public abstract class IFeelBaseFragment extends BaseFragment {

	@Override
	public IFeelApplication app() {
		return IFeelApplication.getApp();
	}
}
