/*
 * Runs a data collection process for user logs and keeps its scheduling settings. startProcess
 * reads a collect type from a Bundle and checks the current time against a collect window. That
 * window comes from experiment start and end timestamps, which a user-update listener caches in
 * fields and writes to disk. Depending on the type, startProcess then sends a log request, starts
 * a zip upload or starts a database delete. Interval and day settings are cached in fields, where
 * 0 means not loaded yet, and persisted through app().writeToDisk. State listeners hear start and
 * finish, and a separate path zips the old or new database file and uploads it.
 */
package il.co.calrivia.actograph.managers;

import android.content.Context;
import android.os.Bundle;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.data.WriteUserLogsRequestParams;
import il.co.calrivia.actograph.data_base.DatabaseExtractor;
import il.co.calrivia.actograph.data_base.db_helpers.DbHelper;
import il.co.calrivia.actograph.data_base.entities.Events;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.server_request_data.IFeelUser;
import il.co.calrivia.actograph.server_respond.SaveUserDeviceDbFileResponse;
import il.co.calrivia.actograph.utils.Utils;
import il.co.calrivia.actograph.workers.ZipUploadWorker;
import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.managers.TimeManager;
import il.co.calrivia.utils.FileUtils;
import il.co.calrivia.utils.NumberUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UserLogsManager extends NewUserLogsManager   {

    public static final String KEY_COLLECT_DATA_TO_OLD_DB = "collectDataToOldDb";
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String KEY_COLLECT_TYPE = "collectType";
    private static final String KEY_START_COLLECT_DATA_TS = "startCollectDataTs";
    private static final String KEY_END_COLLECT_DATA_TS = "endCollectData";
    private static final String KEY_SHOW_OPTION_TO_SEND_CALL_LOG = "showOptionToSendCallLog";
    private static final String KEY_COLLECT_DATA_HOUR_INTERVAL = "collectDataHourInterval";
    private static final String KEY_UPLOAD_ZIP_FILE_HOUR_INTERVAL = "uploadZipFileHourInterval";
    private static final String KEY_UPLOAD_ZIP_FILE_DAY = "uploadZipFileDay";
    private static final String KEY_UPLOAD_ZIP_FILE_DAY_INTERVAL = "uploadZipFileDayInterval";
    /**
     * Shared formatter for the dd-MM-yyyy dates used in the daily log file name and in log lines.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * The class name serves as the storage name for every value this manager writes with
     * writeToDisk and reads with readFromDisk.
     */
    public static final String FILE_NAME = UserLogsManager.class.getName();

    private static UserLogsManager userLogsManager;
    /**
     * Collect window bounds in Unix seconds. A value of 0 means the field has not been filled from
     * the user or from disk yet.
     */
    private long startCollectDataTs;
    private long endCollectDataTs;
    private CountDownLatch collectNewApisLanch;
    /**
     * Set by onProcessStarted and cleared by onProcessFinished. The COLLECT_DATA branch also
     * clears it right after sending its request.
     */
    private boolean isProcessRunning = false;
    private long startProcessTs;
    /**
     * True only while a notify loop runs. removeOnStateChangedListeners checks it to decide
     * whether a removal must be queued.
     */
    private boolean isNotifyStateChanged;
    private static final String KEY_PERIODS_TIME_PER_THREAD ="periodsTimePerThread" ;
    private List<OnStateChangedListener> onStateChangedListeners;
    private List<OnStateChangedListener> onStateChangedListenersToRemove;
   /**
    * Null until the value is first loaded from disk or set by a user update. The wrapper type is
    * what lets null mean "unknown".
    */
   private static Boolean isShowOptionToSendCallLog;
   private int collectDataHourInterval;
    private int uploadZipFileHourInterval;
    private int uploadZipFileDay;
    private int uploadZipFileDayInterval;
    private int periodsTimePerThread;

    /**
     * Produces one log file per calendar day, named "appLogs - " followed by the current date in
     * dd-MM-yyyy.
     */
    public static String getUserLogsFileName() {
        return "appLogs - " + sdf.format(new Date());
    }

    private UserLogsManager(IFeelApplication baseApplication) {
        super(baseApplication);
    }

    /**
     * Lazy singleton. The application passed on later calls is ignored once the instance exists.
     */
    public static UserLogsManager getInstance(IFeelApplication baseApplication) {
        if (userLogsManager == null) {
            userLogsManager = new UserLogsManager(baseApplication);
        }
        return userLogsManager;
    }

    @Override
    public void init() {
        super.init();
        // On each user update, the experiment window and call-log flag are cached in fields and
        // written to disk. The getters can then recover them after the fields are reset to 0.
        app().getUserAccountManager().addOnUserUpdatedListener(user -> {
            IFeelUser iFeelUser = (IFeelUser) user;
            startCollectDataTs = iFeelUser.getStartExperimentTs();
            endCollectDataTs = iFeelUser.getEndExperimentTs();
            isShowOptionToSendCallLog = user.isShowOptionToSendCallLog();

            app().writeToDisk(FILE_NAME, KEY_START_COLLECT_DATA_TS, startCollectDataTs + "");
            app().writeToDisk(FILE_NAME, KEY_END_COLLECT_DATA_TS, endCollectDataTs + "");
            app().writeToDisk(FILE_NAME, KEY_SHOW_OPTION_TO_SEND_CALL_LOG, user.isShowOptionToSendCallLog() + "");

        });
        onStateChangedListeners = new ArrayList<>();
        onStateChangedListenersToRemove = new ArrayList<>();
    }

    public void addOnStateChangedListeners(OnStateChangedListener onStateChangedListeners) {
        if (onStateChangedListeners != null) {
            this.onStateChangedListeners.add(onStateChangedListeners);
        }
    }

    /**
     * Removing straight from the list inside a notify loop would break the for-each iteration.
     * While a notification runs, the listener is queued instead and dropped after the loop.
     */
    public void removeOnStateChangedListeners(OnStateChangedListener onStateChangedListeners) {
        if (isNotifyStateChanged) {
            if (onStateChangedListeners != null) {
                onStateChangedListenersToRemove.add(onStateChangedListeners);
            }
        } else {
            if (onStateChangedListeners != null) {
                this.onStateChangedListeners.remove(onStateChangedListeners);
            }
        }
    }

    public boolean isProcessRunning() {
        return isProcessRunning;
    }

    /**
     * The collect type travels in the Bundle as an enum ordinal and defaults to COLLECT_DATA. An
     * ordinal outside the enum's range throws when values() is indexed.
     */
    public void startProcess(Bundle extras) {
        if (!isProcessRunning) {
            saveLogToFile("startProcess: is isProcessRunning=" + isProcessRunning);
            int collectTypeEnumPosition = extras.getInt(UserLogsManager.KEY_COLLECT_TYPE, CollectTypeEnum.COLLECT_DATA.ordinal());
            CollectTypeEnum collectTypeEnum = CollectTypeEnum.values()[collectTypeEnumPosition];

            String urlSaveDeviceDbFile = app().getRequestManager().getBaseUrl() + "saveUserDeviceDBFile";

            // The upload is started before the window check below, so it runs even when the
            // current time lies outside the collect window.
            if( collectTypeEnum == CollectTypeEnum.UPLOAD_FILE ){
                IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("collect_data_start_process_inside_collectDataTypeEnum_check ");
                ZipUploadWorker.INSTANCE.uploadZipFile(urlSaveDeviceDbFile);
            }

            saveLogToFile("startProcess: process running");
            onProcessStarted();

            // Both bounds are in seconds. They are multiplied by TimeManager.SECOND only to format
            // them as dates for the log.
            long startCollectDataTs = getStartCollectDataTs();
            startProcessTs = TimeManager.getUnixTime();
            saveLogToFile("startProcess: startCollectDataTs=" + startCollectDataTs + "=" + sdf.format(startCollectDataTs * TimeManager.SECOND));
            long endCollectDataTs = getEndCollectDataTs();
            saveLogToFile("startProcess: endCollectDataTs=" + endCollectDataTs + "=" + sdf.format(endCollectDataTs * TimeManager.SECOND));
            saveLogToFile("startProcess: startProcessTs=" + startProcessTs + "=" + sdf.format(startProcessTs * TimeManager.SECOND));

            // Outside the collect window (an end of 0 means no end)
            if (startProcessTs <= startCollectDataTs  || (startProcessTs >= endCollectDataTs && endCollectDataTs != 0)) {
                onProcessFinished();
                return;
            }


            saveLogToFile( "onHandleIntent collectDataTypeEnum:" + collectTypeEnum.name());

            switch (collectTypeEnum) {
                case COLLECT_DATA: {
                    Bundle bundle = new Bundle();
                    bundle.putString("start_collect_data_ts", "" + startCollectDataTs);
                    bundle.putString("end_collect_data_ts", "" + endCollectDataTs);
                        IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("collect_data_start_process",bundle);
                    // The action type is also passed as an ordinal and defaults to OPEN_APP.
                    int actionTypeEnumPosition = extras.getInt(UserLogsManager.KEY_ACTION_TYPE, ActionTypeEnum.OPEN_APP.ordinal());
                    ActionTypeEnum actionTypeEnum = ActionTypeEnum.values()[actionTypeEnumPosition];
                    saveLogToFile("onHandleIntent actionTypeEnum:" + actionTypeEnum.name());
                    // The request is sent only when the register service is started. Otherwise
                    // the process ends here.
                    if (app().getUserAccountManager().isStartRegisterService()) {
                        sendUserLogsRequest(actionTypeEnum, new WriteUserLogsRequestParams());
                        // The flag is cleared without notifying listeners. They learn of the
                        // finish from onWriteUserLogResponse, once its counter drops to zero
                        // outside an S3 send.
                        isProcessRunning = false;
                    } else {
                        onProcessFinished();
                    }
                    break;
                }
                case DELETE_DATA_BASE: {
                    startDeleteDataBaseProcess(urlSaveDeviceDbFile);
                    break;
                }
            }
        } else {
            // An already running process is finished first, with listeners told. Because
            // onProcessFinished clears the flag, the recursive call then takes the first branch.
            onProcessFinished();
            startProcess(extras);
        }
    }

    private void onProcessStarted() {
        isProcessRunning = true;
        notifyOnProcessStarted();
    }

    /**
     * Runs listener callbacks, then applies any removals queued during them so the iteration is
     * never modified mid-loop.
     */
    private void notifyOnProcessStarted() {
        isNotifyStateChanged = true;
        for (OnStateChangedListener listeners : onStateChangedListeners) {
            listeners.onProcessStarted();
        }
        onStateChangedListeners.removeAll(onStateChangedListenersToRemove);
        onStateChangedListenersToRemove.clear();

        isNotifyStateChanged = false;
    }

    public static void saveLogToFile(String s) {
        FileUtils.saveInFile( getUserLogsFileName(), s);
    }

    private Calendar getCalendar() {
        return TimeManager.getCalendar();
    }

    /**
     * Loads the start from disk only while the field is 0, with -1 as the fallback. A value of -1
     * makes the window start at the current time.
     */
    private long getStartCollectDataTs() {
        if (startCollectDataTs == 0) {
            startCollectDataTs = NumberUtils.getLongFromString(app().readFromDisk(FILE_NAME, KEY_START_COLLECT_DATA_TS), -1L);
        }
        long curentTimeSec = TimeManager.getUnixTime();

        if (startCollectDataTs == -1) {
            return curentTimeSec;
        } else {
            // The window is limited to the last 30 days. For example, a start reported as 45 days
            // ago is replaced by the current time minus 30 days, and the result is stored back in
            // the field.
            long maxTimeToExecute = TimeManager.getDiffDays(startCollectDataTs, curentTimeSec);
            if (maxTimeToExecute > 30) {
                Calendar calendar = getCalendar();
                calendar.setTimeInMillis(curentTimeSec * TimeManager.SECOND);
                calendar.add(Calendar.DAY_OF_YEAR, -30);
                startCollectDataTs = calendar.getTimeInMillis() / TimeManager.SECOND;
            }
        }
        return startCollectDataTs;
    }

    private static boolean isShowOptionToSendCallLog() {
        // Reads the flag from disk only once. Anything other than the exact string "true" counts
        // as false.
        if (isShowOptionToSendCallLog == null) {
            isShowOptionToSendCallLog =  "true".equals(IFeelApplication.getApp().readFromDisk(FILE_NAME, KEY_SHOW_OPTION_TO_SEND_CALL_LOG)) ;
        }
        return isShowOptionToSendCallLog;
    }

    /**
     * While the field is 0 it is read from disk, falling back to the current time. A stored value
     * of 0 or less is returned as the current time instead.
     */
    private long getEndCollectDataTs() {
        if (endCollectDataTs == 0) {
            endCollectDataTs = NumberUtils.getLongFromString(app().readFromDisk(FILE_NAME, KEY_END_COLLECT_DATA_TS), TimeManager.getUnixTime());
        }
        if( endCollectDataTs <= 0){
            return TimeManager.getUnixTime();
        }
        return endCollectDataTs;
    }

    /**
     * Here 0 means not loaded and a stored -1 or unreadable value means unset. Both end up as the
     * default of 3 hours.
     */
    public int getCollectDataHourInterval() {
        if (collectDataHourInterval == 0) {
            collectDataHourInterval = NumberUtils.getIntegerFromString(app().readFromDisk(FILE_NAME, KEY_COLLECT_DATA_HOUR_INTERVAL),-1);
        }
        if (collectDataHourInterval == -1) {
            collectDataHourInterval = 3;
        }
        return collectDataHourInterval;
    }

    /**
     * Any value outside 1 to 6, including a missing one, becomes 7. So 7 is the only value above 6
     * that this getter can return.
     */
    public int getUploadZipDay() {
        if (uploadZipFileDay == 0) {
            uploadZipFileDay = NumberUtils.getIntegerFromString(app().readFromDisk(FILE_NAME, KEY_UPLOAD_ZIP_FILE_DAY),-1);
        }
        if (uploadZipFileDay < 1 || uploadZipFileDay > 6) {
            uploadZipFileDay = 7;
        }
        return uploadZipFileDay;
    }

    /**
     * Values outside 1 to 30, including a missing one, fall back to 2.
     */
    public int getUploadZipFileDayInterval() {
        if (uploadZipFileDayInterval == 0) {
            uploadZipFileDayInterval = NumberUtils.getIntegerFromString(app().readFromDisk(FILE_NAME, KEY_UPLOAD_ZIP_FILE_DAY_INTERVAL),-1);
        }
        if (uploadZipFileDayInterval < 1 || uploadZipFileDayInterval > 30) {
            uploadZipFileDayInterval = 2;
        }
        return uploadZipFileDayInterval;
    }
    /**
     * A missing or unreadable value falls back to 32.
     */
    private int getPeriodsTimePerThread() {
        if (periodsTimePerThread == 0) {
            periodsTimePerThread = NumberUtils.getIntegerFromString(app().readFromDisk(FILE_NAME, KEY_PERIODS_TIME_PER_THREAD),-1);
        }
        if (periodsTimePerThread == -1) {
            periodsTimePerThread = 32;
        }
        return periodsTimePerThread;
    }


    /**
     * The entity stores the enums by ordinal, so reordering EventTypeEnum or ModeTypeEnum changes
     * the meaning of saved rows. The null first argument leaves the id to the database.
     */
    public void saveEvent(EventTypeEnum eventTypeEnum, ModeTypeEnum modeTypeEnum, String comment) {
        saveEventToRoom( new Events(null, eventTypeEnum.ordinal(), modeTypeEnum.ordinal(),  comment));
    }
    private void saveEventToRoom( Events eventEntity ){
        IFeelApplication.getApp().getDatabaseManager().insertEvent(eventEntity);
    }

    public void saveEvent(EventTypeEnum eventTypeEnum, ModeTypeEnum modeTypeEnum) {
        saveEvent(eventTypeEnum, modeTypeEnum, null);
    }

    @Override
    public void onWriteUserLogResponse(boolean isSendS3Process, Context context) {
        // Each response lowers the sent-request counter by one. Only when the counter reaches zero
        // or below does the process finish or move on to the S3 upload.
        int sendRequestCounter = getSentRequestCounter() - 1;
        setSentRequestCounter(sendRequestCounter);
        if( sendRequestCounter <= 0 ){
            if(!isSendS3Process){
            onProcessFinished();
            }else {
                DatabaseExtractor.continueUploadingNewDbToS3Bucket(context);
            }
        }
    }

    @Override
    public void onProcessFinished() {
        isProcessRunning = false;
        saveLogToFile("onProcessFinished: true");
        notifyOnProcessFinished();
    }

    public enum CollectTypeEnum {
        COLLECT_DATA,
        UPLOAD_FILE,
        DELETE_DATA_BASE
    }

    private void notifyOnProcessFinished() {
        isNotifyStateChanged = true;
        if (onStateChangedListeners != null) {
            if (!onStateChangedListeners.isEmpty()) {
                for (OnStateChangedListener listeners : onStateChangedListeners) {
                    listeners.onProcessFinished();
                }
                onStateChangedListeners.removeAll(onStateChangedListenersToRemove);
                onStateChangedListenersToRemove.clear();
            }
        }

        isNotifyStateChanged = false;
    }

    public interface OnStateChangedListener {
        void onProcessFinished();

        void onProcessStarted();
    }

    /**
     * Each setter updates the cached field and persists it, so the matching getter returns it
     * without reading from disk.
     */
    public void setCollectDataHourInterval(int intervalHource) {
        collectDataHourInterval = intervalHource;
        app().writeToDisk(FILE_NAME, KEY_COLLECT_DATA_HOUR_INTERVAL, "" + collectDataHourInterval);
    }

    public void setUploadZipFileHourInterval(int intervalHource) {
        uploadZipFileHourInterval = intervalHource;
        app().writeToDisk(FILE_NAME, KEY_UPLOAD_ZIP_FILE_HOUR_INTERVAL, "" + uploadZipFileHourInterval);
    }

    public void setUploadZipFileDay(int day) {
        uploadZipFileDay = day;
        app().writeToDisk(FILE_NAME, KEY_UPLOAD_ZIP_FILE_DAY, "" + uploadZipFileDay);
    }

    public void setUploadZipFileDayInterval(int interval) {
        uploadZipFileDayInterval = interval;
        app().writeToDisk(FILE_NAME, KEY_UPLOAD_ZIP_FILE_DAY_INTERVAL, "" + uploadZipFileDayInterval);
    }

    public void setPeriodsTimePerThread(int preiodsTimePerThread) {
        this.periodsTimePerThread = preiodsTimePerThread;
        app().writeToDisk(FILE_NAME, KEY_PERIODS_TIME_PER_THREAD, "" + periodsTimePerThread);
    }

    /**
     * The old database is uploaded and deleted only when app().useOldDb() is true. The new
     * database zip is uploaded in every case, and the process is then marked finished whatever the
     * upload results were.
     */
    public void startUploadZipFileProcess(String urlSaveDeviceDbFile){
        if(app().useOldDb()) {
            uploadAndDeleteOldDb(urlSaveDeviceDbFile);
            }
            uploadNewDbZipFile(urlSaveDeviceDbFile);

        onProcessFinished();

    }

    @Override
    public SaveUserDeviceDbFileResponse uploadDbZipFile(String urlSaveDeviceDbFile) {
        // Returns null without uploading when the old database is not in use.
        if(app().useOldDb()) {
            IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("upload_old_db_zip_file");

            SignUpUser signUpUser = app().getUserAccountManager().createSignUpUserForSilentLogin();
            signUpUser.setSlientLogin( true );

            app().getUserAccountManager().fillMustParamSignupUser(signUpUser);

            SimpleDateFormat sdfStringNameZipFile = new SimpleDateFormat("dd-MM-yyyy");
            String zipName = sdfStringNameZipFile.format(new Date()) + ".zip";
            // The zip path is the files directory's absolute path with "_" and the dated name
            // appended. It therefore sits beside that directory rather than inside it, and uploads
            // on the same day reuse one path.
            String zipFilePath = app().getFilesDir().getAbsolutePath() + "_" + zipName;
            String[] files = new String[]{DbHelper.getInstance(app()).getDatabasePath()};
            ZipFileManager zipFileManager = app().getZipFileManager();
            HashMap<String, String> headers = new HashMap<>();
            // The server identifies the user by the silent-login email and is told through
            // is_db_file that the body is a database file.
            headers.put("user_identifier", signUpUser.getEmail());
            headers.put("is_db_file", "1");

            SaveUserDeviceDbFileResponse response = (SaveUserDeviceDbFileResponse) Utils.uploadZipFile(zipFileManager, headers, urlSaveDeviceDbFile, zipFilePath, files, new SaveUserDeviceDbFileResponse());

            // The local zip is removed only after a successful response. On failure or a null
            // response it stays on disk.
            if (response != null && response.isSuccess()) {
                File file = new File(zipFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            return response;
        }
        return null;
    }

    @Override
    public SaveUserDeviceDbFileResponse uploadNewDbZipFile(String urlSaveDeviceDbFile) {

        IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("upload_new_db_zip_file");

        SignUpUser signUpUser = app().getUserAccountManager().createSignUpUserForSilentLogin();
        signUpUser.setSlientLogin( true );

        app().getUserAccountManager().fillMustParamSignupUser(signUpUser);

        SimpleDateFormat sdfStringNameZipFile = new SimpleDateFormat("dd-MM-yyyy");
        // The "_NEW_" suffix keeps this zip's name apart from the old database zip made on the
        // same day.
        String zipName = sdfStringNameZipFile.format(new Date()) + "_NEW_.zip";
        String zipFilePath = app().getFilesDir().getAbsolutePath() + "_" + zipName;
        // Zips the file behind the Room database manager, where uploadDbZipFile uses the DbHelper
        // database.
        String[] files = new String[]{app().getDatabaseManager().getDatabase().getDatabasePath()};
        ZipFileManager zipFileManager = app().getZipFileManager();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("user_identifier", signUpUser.getEmail());
        headers.put("is_db_file", "1");

        SaveUserDeviceDbFileResponse response = (SaveUserDeviceDbFileResponse) Utils.uploadZipFile(zipFileManager, headers, urlSaveDeviceDbFile, zipFilePath, files, new SaveUserDeviceDbFileResponse());

        if (response != null && response.isSuccess()) {
            File file = new File(zipFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        return response;
    }
}
