package il.co.calrivia.managers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.activities.BaseMainActivity;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.data.User;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.utils.CustomExceptionHandler;
import il.co.calrivia.widgets.DelayClick;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * Shared manager for translations, the stack of live activities and the single running multi-step
 * process.
 */
public class BaseAppManager extends BaseManager implements Translations{

	public static final String FILENAME = "BaseAppManager";

	private static final String TRANSLATION_MAP = "translation_map";

	protected static BaseAppManager baseAppManager;

	/**
	 * Gson needs the full generic type to rebuild a LinkedHashMap<String, String> from JSON.
	 */
	Type TRANSLATION_MAP_TYPE = new TypeToken<LinkedHashMap<String, String>>() {
	}.getType();

	/**
	 * Holds the last bracket or angle segment found. Each call overwrites it.
	 */
	private String requiredString;

	private HashMap<String, String> translationsMap;

	/**
	 * Activities are pushed on create and removed on destroy, so iteration runs oldest first.
	 */
	private Stack<BaseFragmentActivity> activitiesStack = new Stack<>();

	protected BaseProcessManager currentProcess;


	/**
	 * Step reported when no process is running.
	 */
	private static final int STEP_1_START_PROCESS = 1;

	private OnProcessStepChangedListener onProcessStepChangedListener;

	private HashMap<String,String> dataParams;

	protected BaseAppManager(BaseApplication app) {
		super(app);
	}

	/**
	 * Created on first call. Later calls ignore the application argument.
	 */
	public static BaseAppManager getInstance(BaseApplication application) {
		if (baseAppManager == null) {
			baseAppManager = new BaseAppManager(application);
		}

		return baseAppManager;
	}

	@Override
	public void reset() {
		super.reset();
		// The next getInstance builds a fresh manager.
		baseAppManager = null;
	}

	/**
	 * return the String value saved in the translation map if exists
	 *
	 * @param fileName     Class Name and File name that used to be the key for the Map
	 * @param defaultRStringID in case the value of this java file does not exist in the map, default string is used
	 */
	@Override
	public String getTranslation(String fileName, int defaultRStringID) {
		// A null or empty map is reloaded from the saved JSON on each call. Only this reload path
		// applies gender replacement to the fallback resource string.
		String realString = null;
		if (translationsMap == null || translationsMap.isEmpty()) {
			String translationsJson = app().readFromDisk(FILENAME, TRANSLATION_MAP);
			translationsMap = new Gson().fromJson(translationsJson, TRANSLATION_MAP_TYPE);
			if (translationsMap != null) {
				realString = translationsMap.get(fileName);
			}
		} else {
			realString = translationsMap.get(fileName);
			// with a loaded map, the default resource string is returned as is
			if (realString == null) {
				return app().getResources().getString(defaultRStringID);
			}
		}

		if (realString == null) {
			realString = app().getResources().getString(defaultRStringID);
		}
		return getTextByGender(realString);
	}

	/***
	 * Replacing [] with requiredString that determined by user's gender
	 *
	 * @param text text with [] that need to replace with relevant requiredString
	 */
	private String getTextByGender(String text) {
		// Example: for a MALE user, "Hello [friend|sir|madam]!" becomes "Hello sir!". Only the
		// first bracket pair is handled.
		String result;
		if (text != null && text.contains("[") && text.contains("]")) {
           /* wrap the required word/phrase that need to changed
                       the format separate by "|", should be: unknownGenderMessage|manMessage|womanMessage */
			int fromIndex = text.indexOf("[");
			int toIndex = text.indexOf("]");

			String[] real = text.split("\\[", 2);
			String aBeforString = real[0];
			String[] markerAndAfter = real[1].split("\\]", 2);


			String aAfterString;
			if (markerAndAfter.length > 1) {
				aAfterString = markerAndAfter[1];
			} else {
				aAfterString = markerAndAfter[0];
			}

			requiredString = text.substring(fromIndex + 1, toIndex);

			String[] genderOptions = requiredString.split("\\|");
			// Gender picks the option index: UNKNOWN 0, MALE 1, FEMALE 2. A marker therefore needs
			// all three options.
			User.GenderTypeEnum userTypeEnum = app().getUserAccountManager().getUser().getUserTypeEnum();
			switch (userTypeEnum) {
				case UNKNOWN:
					result = genderOptions[0];
					break;
				case MALE:
					result = genderOptions[1];
					break;
				case FEMALE:
					result = genderOptions[2];
					break;
				default:
					result = null;
					break;
			}
			if (markerAndAfter.length != 1) {
				text = aBeforString + result + aAfterString;
			} else {
				text = aBeforString + result;
			}
		}

		return text;
	}

	@Override
	public String getTranslationWithReplace(String classFileName, int defaultStringId, String... extras) {
		// Each extra fills the first remaining <...> placeholder, in order. A null or empty extra
		// removes it. Example: "Hi <name>, <n> items" with ("you", "3") gives "Hi you, 3 items".
		// String.replace changes every copy of the same placeholder. Extras beyond the
		// placeholders are ignored, and unfilled placeholders stay in the text.
		String realText = getTranslation(classFileName, defaultStringId);

		String result = "";
		for (int i = 0; i < extras.length; i++) {
			if (realText.contains("<") && realText.contains(">")) {
				requiredString = realText.substring(realText.indexOf("<") + 1, realText.indexOf(">"));
				if (extras != null && extras[i] != null && !extras[i].isEmpty()) {
					result = realText.replace("<" + requiredString + ">", extras[i]);
				} else {
					result = realText.replace("<" + requiredString + ">","");
				}
				realText = result;
			}

		}

		return realText;
	}

	@Override
	public CharSequence getSpannableTranslation(String classFileName, int defaultStringId) {
		return getSpannableTranslation(classFileName, defaultStringId, 0, null);
	}

	@Override
	public CharSequence getSpannableTranslation(String classFileName, int defaultStringId, ClickableSpan span) {
		return getSpannableTranslation(classFileName, defaultStringId, 0, span);
	}

	@Override
	public CharSequence getSpannableTranslation(String classFileName, int defaultStringId, int textColor) {
		return getSpannableTranslation(classFileName, defaultStringId, textColor, null);
	}

	@Override
	public CharSequence getSpannableTranslation(String classFileName, int defaultStringId, int textColor, ClickableSpan span) {
		// Curly braces are the default link markers. A textColor of 0 gives black link text.
		return getSpannableTranslation(classFileName, defaultStringId, textColor, "{", "}", span);
	}

	/**
	 * return CharSequence with the given ClickableSpan ans colors
	 *
	 * @param classFileName    file name of translations
	 * @param defaultStringId :the default id of translations code
	 * @param textColor       color of text
	 * @param startLink       marker opening the link text
	 * @param endLink         marker closing the link text
	 * @param span            the span which will be set to text
	 */
	@Override
	public CharSequence getSpannableTranslation(String classFileName, int defaultStringId, int textColor
			, String startLink, String endLink, ClickableSpan span) {

		// Example: "Read {terms} now" becomes "Read terms now", with "terms" underlined and
		// colored. The markers must be single characters, with startLink appearing before endLink.
		String text = getTranslation(classFileName, defaultStringId);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
		if (text.contains(String.valueOf(startLink)) && text.contains(String.valueOf(endLink))) {
			int linkStart = text.indexOf(startLink);
			int linkEnd = text.indexOf(endLink);

			ssbuilder.setSpan(new UnderlineSpan(), linkStart, linkEnd, 0);
			if (span != null) {
				ssbuilder.setSpan(new DelayClick(span), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (textColor != 0) {
				ssbuilder.setSpan(new ForegroundColorSpan(textColor),
						linkStart, linkEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ssbuilder.setSpan(new ForegroundColorSpan(Color.BLACK),
						linkStart, linkEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The first deletion shifts the closing marker back by one, hence linkEnd - 1. The
			// spans shrink with the deleted characters.
			ssbuilder.delete(linkStart, linkStart + 1);
			ssbuilder.delete(linkEnd - 1, linkEnd);
		}


		return ssbuilder;
	}



	// ----------------- Activities Observer

	@Override
	public void onActivityCreate(BaseFragmentActivity activity) {
		super.onActivityCreate(activity);

		activitiesStack.push(activity);

		app().setCurrentActivity(activity);
	}

	@Override
	public void onActivityStop(BaseFragmentActivity activity) {
		super.onActivityStop(activity);

		app().saveTimeToRestartInBackground();
	}

	@Override
	public void onActivityDestroy(BaseFragmentActivity activity) {
		super.onActivityDestroy(activity);

		removeActivityFromStack(activity);

		// The current activity is cleared only when the last tracked activity is destroyed.
		if (getNumOfActiveActivities() == 0) {
			app().setCurrentActivity(null);
		}
	}

	private boolean removeActivityFromStack(BaseFragmentActivity activity) {
		Iterator<BaseFragmentActivity> iterator = activitiesStack.iterator();
		while(iterator.hasNext()){
			BaseFragmentActivity next = iterator.next();
			// Matches by identity, so only this instance is removed.
			if (next == activity) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	public int getNumOfActiveActivities() {
		return activitiesStack.size();
	}

	/**
	 * Checks if activity is in the activity stack
	 *
	 * @param activitySimpleName - simple class name of the activity
	 * @return boolean
	 */
	public boolean isActivityInStack(String activitySimpleName) {
		for (BaseFragmentActivity act : activitiesStack) {
			if (activitySimpleName.equals(act.getClass().getSimpleName())) {
				return true;
			}
		}

		return false;
	}

	/***Finishes the activities in the stack until the activity with the given simple class name is found
	 * if doesn't exist then all activities are finished
	 */
	public boolean finishToActivity(String activitySimpleName) {
		boolean found = false;
		// Walks from the oldest activity, finishing every one created before the first match. With
		// no match, all activities are finished.
		for (BaseFragmentActivity act : activitiesStack) {
			if (!activitySimpleName.equals(act.getClass().getSimpleName())) {
				act.finish();
			} else {
				found = true;
				break;
			}
		}

		if (!found) {
			found = isActivityInStack(activitySimpleName);
		}

		return found;
	}

	// ----------------- App Flow

	private void notifyStepChanged(int currentStepIndex, boolean lastStep) {
		if (onProcessStepChangedListener != null) {
			onProcessStepChangedListener.onProcessStepChanged(currentStepIndex, lastStep);
		}

		// The listener is dropped after the last step, so it hears about the finish once.
		if (lastStep) {
			onProcessStepChangedListener = null;
		}
	}

	/**
	 * Using the base process manager to finish the process and then resetting the Process
	 * @param finishIntent
	 * 			extras passed to the process when finishing it
	 */
	public void finishProcess(Bundle finishIntent) {
		// The step is read first, because currentProcess is cleared below.
		int currentStepIndex = getCurrentStepIndex();
		if (currentProcess != null) {
			if(currentStepIndex == getLastStep()){
				currentProcess.showFinishProcessMessage();
			}
			currentProcess.finishProcess(false, finishIntent);
			currentProcess = null;

			notifyStepChanged(currentStepIndex, true);
		}
	}

	/**
	 * Reseting the process: resets the process steps and clears the current process and its listener
	 */
	private void resetProcess() {
		if (currentProcess != null) {
			currentProcess.resetStep();
		}

		currentProcess = null;

		onProcessStepChangedListener = null;
	}

	/**
	 * @param processType Process to start {@see BaseAppManager.ProcessTypeEnum} for types
	 * @see ProcessTypeEnum
	 */
	public void startProcess(ProcessTypeEnum processType) {
		startProcess(processType, null, null);
	}

	/**
	 * @param processType Process to start {@see BaseAppManager.ProcessTypeEnum} for types
	 * @param intent intent to send when start activity
	 * @see ProcessTypeEnum
	 */
	public void startProcess(ProcessTypeEnum processType, Bundle intent) {
		startProcess(processType, intent, null);
	}

	/**
	 * @param processType Process to start {@see BaseAppManager.ProcessTypeEnum} for types
	 * @param onProcessStepChangedListener Step changed listener
	 * @see ProcessTypeEnum
	 */
	public void startProcess(ProcessTypeEnum processType, OnProcessStepChangedListener onProcessStepChangedListener) {
		startProcess(processType, null, onProcessStepChangedListener);
	}

	/**
	 * Generic function to start any process. Each process is derived from {@link il.co.calrivia.managers.BaseProcessManager}
	 * @param processType Process to start {@see BaseAppManager.ProcessTypeEnum} for types
	 * @param extras Bundle of stuff
	 * @param onProcessStepChangedListener Step changed listener
	 */
	public void startProcess(ProcessTypeEnum processType, Bundle extras, OnProcessStepChangedListener onProcessStepChangedListener) {
		// Any running process is cancelled and its listener cleared first. Types other than
		// STARTUP_PROCESS and LOGIN_PROCESS leave no process, so nothing starts.
		cancelProcess();

		if (extras == null) {
			extras = new Bundle();
		}

		switch (processType) {
			case STARTUP_PROCESS:
				currentProcess = app().getStartUpManager();
				break;
			case LOGIN_PROCESS:
				currentProcess = app().getUserAccountManager();
				break;
			default:
				break;
		}

		// Set after cancelProcess, which would otherwise clear it.
		this.onProcessStepChangedListener = onProcessStepChangedListener;


		startCurrentProcess(extras);
	}

	protected void startCurrentProcess(Bundle extras) {
		if (currentProcess != null) {
			// The listener receives the step index read before startProcess runs.
			int currentStepIndex =  currentProcess.getCurrentStep();
			currentProcess.startProcess(extras);
			notifyStepChanged(currentStepIndex, false);
		}
	}

	public int getCurrentStepIndex(){
		if(currentProcess != null) {
			return currentProcess.getCurrentStep();
		}
		return STEP_1_START_PROCESS;
	}

	public int getLastStep(){
		if(currentProcess != null){
			return currentProcess.getLastStep();
		}
		return STEP_1_START_PROCESS;
	}

	public void nextStepProcess(Bundle extras) {
		// Reaching the last step finishes the process instead of reporting an ordinary step
		// change.
		int lastStep = getLastStep();
		if(currentProcess != null){
			int nextStep = currentProcess.nextStep(extras);
			if (nextStep == lastStep) {
				finishProcess(extras);
			}else{
				notifyStepChanged(nextStep, nextStep == getLastStep());
			}
		}
	}

	public void backStepProcess() {
		int currentStep = 1;
		if (currentProcess != null) {
			currentStep = currentProcess.backStep();
		}

		// The listener is told step 1 even with no process running. A step below 1 cancels the
		// process.
		notifyStepChanged(currentStep, currentStep == getLastStep());
		if (currentStep < 1) {
			cancelProcess();
		}
	}

	public void setStep(int step, Bundle extras) {
		if (currentProcess != null) {
			int currentStep = currentProcess.setStep(step, extras);

			int startStep = currentProcess.getStartStep();
			int lastStep = currentProcess.getLastStep();
			// A step below the start cancels and one at or past the last finishes. Steps in
			// between notify no listener.
			if (currentStep < startStep) {
				cancelProcess();
			} else if (currentStep >= lastStep) {
				finishProcess(extras);
			}
		}
	}

	/**
	 * Call this function will cancel the {@see BaseProcessManager} Cancel step
	 * and reseting the process.
	 */
	private void cancelProcess() {
		if (currentProcess != null) {
			currentProcess.cancelProcess();
		}

		// The reset comes after cancelProcess so the process's own cancel runs while it is still
		// current.
		resetProcess();
	}

	// ----------------- Untils

	/***
	 * writing translation map as json to disk
	 *
	 * @param translationMap hashmap with translation keys and values from server
	 */
	public void setTranslation(HashMap<String, String> translationMap) {
		// The disk copy is what getTranslation reloads whenever the in-memory map is null or
		// empty.
		translationsMap = translationMap;
		String jsonTranslation = new Gson().toJson(translationMap);

		app().writeToDisk(FILENAME, TRANSLATION_MAP, jsonTranslation);
	}

	/**
	 * Returns Current Process Manager, can be NULL
	 */
	public BaseProcessManager getCurrentProcess() {
		return currentProcess;
	}

	/**
	 * Checking the current process type and startProcess type
	 *
	 * @param processInterface base process interface that chosen for start process
	 * @return true = they are the same, false = they are not.
	 */

	public boolean isSameBaseProcessManager(BaseProcessManager processInterface) {
		// Compares process types, not instances. With no process running, the current type is
		// NO_PROCESS.
		return processInterface.getProcessType() == getCurrentProcessType();
	}

	/**
	 * returning the current process type
	 *
	 * @return ProcessTypeEnum that chosen by current process
	 */
	public ProcessTypeEnum getCurrentProcessType() {
		if (currentProcess == null) {
			return ProcessTypeEnum.NO_PROCESS;
		}
		return currentProcess.getProcessType();
	}

	/**
	 * Never returns null. After setDataParams(null), a new empty map is created.
	 */
	public HashMap<String, String> getDataParams(){
		if(dataParams == null){
			dataParams = new HashMap<>();
		}
		return dataParams;
	}

	public void setDataParams(HashMap<String,String> dataParams){
		this.dataParams = dataParams;
	}

	// -------- util functions

	public void startMainActivity() {
		startMainActivity(BaseMainActivity.class);
	}

	public void startMainActivity(Class activityClass) {
		startMainActivity(activityClass, null);
	}

	/**
	 * Starts the main activity with specific intent
	 *
	 * @param activityClass - the class of the main activity which will start
	 * @param intent        -  extras to send with the main activiy
	 */
	public void startMainActivity(Class activityClass, Bundle intent) {
		// Drops the current process and its listener without calling its cancel step.
		resetProcess();

		Intent i = new Intent(app(), activityClass);
		// NEW_TASK allows starting from the application context, and CLEAR_TASK removes the
		// existing activities.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if(intent != null){
			i.putExtras(intent);
		}
		app().startActivity(i);
	}

	// ----------------- External Storage

	public String getAppPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + app().getPackageName();
	}

	//---------------- Interfaces And Enums
	public interface OnProcessStepChangedListener {
		/**
		 * finished is true on the last step and whenever the process is finished.
		 */
		public void onProcessStepChanged(int index, boolean finished);
	}

	/**
	 * Enum to maintain all the Process Types
	 */
	public enum ProcessTypeEnum {
		STARTUP_PROCESS/**Start up process call for {@see BaseStartUpManager}**/,
		PAYMENT_PROCESS,
		LOGIN_PROCESS/**Login User process call for {@see BaseUserAccountManager} **/,
		NO_PROCESS,
		CHOOSE_RESTAURANT,
		ORDER;
	}

	// ---------------------- Override
	@Override
	public void init() {
		initCustomExceptionHandler();
	}

	private void initCustomExceptionHandler(){
		//init exception handler
		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Installed once. A repeated init keeps the existing CustomExceptionHandler instead of
		// wrapping it.
		if (!(currentHandler instanceof CustomExceptionHandler)) {
			CustomExceptionHandler customHandler = new CustomExceptionHandler(app());
			Thread.setDefaultUncaughtExceptionHandler(customHandler);
		}
	}

    public void startProcess(int step) {
    }
}
