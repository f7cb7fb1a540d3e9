/*
 * Provides the app's single app manager through the static field inherited from BaseAppManager;
 * reset clears that field, so the next getInstance builds a new one. startProcess defers to the
 * base class, then starts the current process itself only if none is set afterwards.
 */
package il.co.calrivia.actograph.managers;

import android.os.Bundle;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.managers.BaseAppManager;

public class IFeelAppManager extends BaseAppManager {
	public static BaseAppManager getInstance(IFeelApplication baseApplication) {
		if(baseAppManager == null)
			baseAppManager = new IFeelAppManager(baseApplication);
		return baseAppManager;
	}

	private IFeelAppManager(IFeelApplication baseApplication) {
		super(baseApplication);
	}

	@Override
	public void reset() {
		super.reset();
		baseAppManager = null;
	}

	@Override
	public void startMainActivity(Class mainActivityClass, Bundle sourceBundle) {
		super.startMainActivity(mainActivityClass, sourceBundle);
	}

	@Override
	public void startProcess(ProcessTypeEnum processTypeEnum, Bundle sourceBundle, OnProcessStepChangedListener procassStepChangedListener) {
		super.startProcess(processTypeEnum, sourceBundle, procassStepChangedListener);

		if(getCurrentProcess() == null) {
			startCurrentProcess(sourceBundle);
		}
	}
}
