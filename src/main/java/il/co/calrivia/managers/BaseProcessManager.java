/*
 * Keeps a numbered step counter for one multi-step flow and the screen to come back to when it
 * ends. startProcess records the fragment on screen, stores the start bundle, sets the start step,
 * then calls initListeners and onStartProcess. nextStep, backStep and setStep move the counter and
 * report each move to onStepChanged. finishProcess removes listeners, calls onFinishProcess,
 * optionally returns to the saved fragment, and resets the counter. The protected jump methods act
 * only when the application's app manager reports that this manager is the current one.
 */
package il.co.calrivia.managers;

import android.os.Bundle;

import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.base.PushFragmentOption;
import il.co.calrivia.fragments.BaseFragment;

public abstract class BaseProcessManager extends BaseManager {

	public static final String KEY_CURRENT_STEP = "current_step";
	public static final String KEY_RESTORE_TO_LAST_FRAGMENT = "restoreToLastFragment";
	public static final String KEY_POP_WITH_ANIMATION = "pop_with_animation";
	private BaseFragment fragmentToBack;

	protected Bundle bundle;

	protected BaseProcessManager(BaseApplication app) {
		super(app);
	}

	public abstract int getStartStep();

	public abstract int getLastStep();

	public abstract BaseAppManager.ProcessTypeEnum getProcessType();

	private int currentStepIndex;

	public int getCurrentStep() {
		return currentStepIndex;
	};

	public int nextStep() {
		return nextStep(null);
	}

	public int nextStep(Bundle bundle) {
		// Forward moves stop at getLastStep. From start 1 with last 3, three calls return 2, 3, 3,
		// and the third call does not notify.
		if (currentStepIndex < getLastStep()) {
			final int oldStep = currentStepIndex;
			currentStepIndex++;
			onStepChanged(oldStep, currentStepIndex, true, bundle);
		}
		return currentStepIndex;
	};

	public int backStep() {
		return backStep(null);
	}

	/**
	 * Decrements and notifies with no bound check, so a start step of 1 can go to 0.
	 */
	private int backStep(Bundle bundle) {
		final int oldStep = currentStepIndex;
		currentStepIndex--;
		onStepChanged(oldStep, currentStepIndex, false, bundle);
		return currentStepIndex;
	};

	public int setStep(int step, Bundle bundle) {
		// The parameter hides the field, so the stored start bundle is untouched. onStepChanged
		// always receives a non-null bundle here.
		if (bundle == null) {
			bundle = new Bundle();
		}
		final int oldStep = currentStepIndex;
		currentStepIndex = step;
		// An equal step counts as forward: setStep(2) while on 2 reports isForwardStep true.
		onStepChanged(oldStep, currentStepIndex, (oldStep <= currentStepIndex), bundle);
		return step;
	};

	/*
	 * this method is called when the process is started
	 */
	public void startProcess(Bundle bundle) {
		// Runs before anything else in startProcess, so the fragment captured is the one showing
		// before the process pushes any screen.
		saveCurrentFragmentName();
		// Stored for getLastStep and for restoreCurrentFragment when the process ends.
		this.bundle = bundle;
		currentStepIndex = getStartStep();
		initListeners();
		onStartProcess();
	}

	private void saveCurrentFragmentName(){
		BaseFragmentActivity baseActivity = BaseApplication.getApp().getCurrentActivity();
		if (baseActivity.isFragmentSupported()) {
			fragmentToBack = baseActivity.getFragmentShowing();
		}
	}
	
	public void showFinishProcessMessage(){
		
	}
	/*
	 * this method is called when the process is finished
	 */
	public void finishProcess(boolean isCancelled, Bundle bundle) {
		removeListeners();
		if (!isCancelled) {
			currentStepIndex = getLastStep();
		}
		onFinishProcess(isCancelled, bundle);
		restoreCurrentFragment();
		currentStepIndex = getStartStep();
	}

	/**
	 * Reads its flags from the bundle given to startProcess, not from the one passed to
	 * finishProcess.
	 */
	private void restoreCurrentFragment() {
		boolean restoreToLastFragment = false;
		boolean popWithAnimation = false;
		if (bundle != null) {
			restoreToLastFragment = bundle.getBoolean(KEY_RESTORE_TO_LAST_FRAGMENT, false);
		}
		if (bundle != null) {
			popWithAnimation = bundle.getBoolean(KEY_POP_WITH_ANIMATION, false);
		}
		if (restoreToLastFragment) {
			BaseFragmentActivity baseActivity = BaseApplication.getApp().getCurrentActivity();
			if (baseActivity.isFragmentSupported()) {
				if (fragmentToBack != null) {
					// If the saved fragment is still in the back stack, it pops to it, animated
					// when requested. Otherwise it pushes the saved fragment again with that
					// fragment's own back-stack setting.
					BaseFragment fragmentFromBackStack = (BaseFragment) baseActivity.getFragmentFromBackStack(fragmentToBack.getFragmentSimpleName());
					if (fragmentFromBackStack != null) {
						if (popWithAnimation) {
							baseActivity.popToFragmentWithAnimation(fragmentFromBackStack.getFragmentSimpleName());
						} else {
							baseActivity.popToFragment(fragmentFromBackStack.getFragmentSimpleName());
						}
					} else {
						if (fragmentToBack != null) {
							PushFragmentOption pushFragmentOption = new PushFragmentOption();
							pushFragmentOption.setShouldAddToBackStack(fragmentToBack.shouldAddTobackStack());
							baseActivity.pushFragment(fragmentToBack, pushFragmentOption);
						}
					}
					return;
				}
			}
			// Reached when the activity lacks fragment support or no fragment was saved, so the
			// whole back stack is cleared instead.
			baseActivity.clearAllFragmentsBackStack();
		}
	}

	public void cancelProcess() {
		onCancelProcess();
		// Cancelling passes a null bundle, so onFinishProcess must accept null data.
		finishProcess(true, null);
	}

	public void onBackPressed() {
	};

	protected void resetStep() {
		currentStepIndex = getStartStep();
	}

	/**
	 * Unlike the public setStep, this moves the counter silently without calling onStepChanged.
	 */
	protected void setStep(int newStep) {
		currentStepIndex = newStep;
	}

	protected boolean jumpToNextStep() {
		return jumpToNextStep(null);
	}

	protected boolean jumpToNextStep(Bundle bundle) {
		// When another manager is current, nothing moves and false is returned. Otherwise the move
		// is handed to the app manager instead of changing the counter here.
		boolean isSucceed = app().getAppManager().isSameBaseProcessManager(this);
		if (isSucceed) {
			app().getAppManager().nextStepProcess(bundle);
		}
		return isSucceed;
	}

	protected boolean jumpToBackStep() {
		boolean isSucceed = app().getAppManager().isSameBaseProcessManager(this);
		if (isSucceed) {
			app().getAppManager().backStepProcess();
		}
		return isSucceed;
	}

	protected boolean jumpToStep(int step) {
		return jumpToStep(step, null);
	}

	protected boolean jumpToStep(int step, Bundle bundle) {
		boolean isSucceed = app().getAppManager().isSameBaseProcessManager(this);
		if (isSucceed) {
			app().getAppManager().setStep(step, bundle);
		}
		return isSucceed;
	}

	public Bundle getBundle() {
		// Created lazily and stored, so callers never get null and later reads such as getLastStep
		// see the same object.
		if (bundle == null) {
			bundle = new Bundle();
		}
		return bundle;
	}

	// *****************************************************
	// ** callback methods
	//

	protected void onStartProcess() {

	}

	protected void onFinishProcess(boolean isCancelled, Bundle data) {
	}

	protected void onCancelProcess() {
	}

	protected void onStepChanged(int oldStep, int newStep, boolean isForwardStep, Bundle bundle) {
	}

	protected void initListeners() {

	}

	protected void removeListeners() {

	}
}
