/*
 * Provides the app's dialog manager through a lazily created singleton; reset discards it, so the
 * next getInstance builds a new one.
 */
package il.co.calrivia.actograph.managers;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.dialog_fragments.BaseDialogFragment;
import il.co.calrivia.managers.BaseDialogManager;

public class IFeelDialogManager extends BaseDialogManager {
	private static IFeelDialogManager newDeliDialogManager;

	private IFeelDialogManager(IFeelApplication baseApplication) {
		super(baseApplication);
	}

	public static IFeelDialogManager getInstance(IFeelApplication baseApplication) {
		if(newDeliDialogManager == null)
			newDeliDialogManager = new IFeelDialogManager(baseApplication);
		return newDeliDialogManager;
	}

	@Override
	public void reset() {
		super.reset();
		newDeliDialogManager = null;
	}

	@Override
	public BaseDialogFragment createDialogFragmentByErrorId(int statusCode) {
		// No status code maps to a dialog here; null is returned for every code.
		return null;
	}
}
