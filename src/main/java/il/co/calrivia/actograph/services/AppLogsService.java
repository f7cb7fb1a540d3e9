/*
 * Zips the app's .txt log files, uploads them with the user's email to the "saveUserDeviceDBFile"
 * endpoint, and deletes local .txt and .zip files once the upload reports success. Callers use
 * startService, which skips the launch unless it is forced or enough days have passed since the
 * last successful upload. On Android O and later the service moves itself to the foreground, then
 * works on a new thread and stops itself when that thread ends. The last-success timestamp and the
 * day interval are both stored as strings under this class's name through the application's disk
 * storage.
 */
package il.co.calrivia.actograph.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.managers.ZipFileManager;
import il.co.calrivia.actograph.server_respond.SaveUserDeviceDbFileResponse;
import il.co.calrivia.actograph.utils.NotificationCreator;
import il.co.calrivia.actograph.utils.Utils;
import il.co.calrivia.data.SignUpUser;
import il.co.calrivia.managers.TimeManager;
import il.co.calrivia.utils.NumberUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AppLogsService extends Service {
    private static final String FILE_NAME = AppLogsService.class.getName(),
    KEY_LAST_SERVICE_RUNNING_TS = "lastServiceRunningTs",
    KEY_UPLOAD_APP_LOGS_ZIP_FILE_DAYS_INTERVAL = "uploadAppLogsZipFileDaysInterval";

    private static final int START_FOREGROUND_ID = 30000;

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only; binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        // A service started with startForegroundService must call startForeground soon after it
        // starts. onCreate runs once per instance, while onStartCommand also covers later starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(),
                    NotificationCreator.getNotification(AppLogsService.this, "App logs Service", null));
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(),
                    NotificationCreator.getNotification(AppLogsService.this, "App logs Service", null));
        }


        // The work runs on its own thread, so this callback returns at once.
        runService(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    public static void startService(final Context activityContext){
        startService(activityContext, false);
    }

    /**
     * With the default interval of 3, a last upload 2 days ago gives 2 < 3 and nothing starts. At
     * 3 days the service launches.
     */
    public static void startService(final Context activityContext, final boolean doForceReportAppLogs){
        IFeelApplication context = (IFeelApplication)activityContext.getApplicationContext();
        long lastServiceRunningTs = NumberUtils.getLongFromString(context.readFromDisk(FILE_NAME, KEY_LAST_SERVICE_RUNNING_TS));
        long diffDays = TimeManager.getDiffDays(lastServiceRunningTs, TimeManager.getUnixTime());

        // A forced call skips the interval check and always launches the service.
        if(!doForceReportAppLogs){
            int uploadAppLogsZipFileDaysInterval = getUploadAppLogsZipFileDaysInterval(context);
            if(diffDays<uploadAppLogsZipFileDaysInterval){
                return;
            }
        }

        Intent serviceIntent = new Intent(activityContext, AppLogsService.class);
        // From Android O, starting a service from the background needs startForegroundService,
        // which the foreground calls in onCreate and onStartCommand satisfy.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activityContext.startForegroundService(serviceIntent);
            UserLogsManager.saveLogToFile("startServiceByAction: startForegroundService");
        }
        else{
            activityContext.startService(serviceIntent);
            UserLogsManager.saveLogToFile("startServiceByAction: startService");
        }
    }

    private void runService(Intent intent){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    UserLogsManager.saveLogToFile("onHandleIntent: service is running");

                    IFeelApplication context = IFeelApplication.getApp();
                    // The account data supplies the email sent as user_identifier below.
                    SignUpUser currentUser = context.getUserAccountManager().createSignUpUserForSilentLogin();
                    currentUser.setSlientLogin(true);
                    context.getUserAccountManager().fillMustParamSignupUser(currentUser);


                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    // The name carries only the day, so runs on the same day build the same zip
                    // path.
                    String suffixZipName = "appLogs " + dateFormat.format(new Date()) + ".zip";
                    // The suffix is joined to the files directory path with an underscore, so the
                    // zip path sits beside that directory rather than inside it.
                    String zipFilePath = context.getFilesDir().getAbsolutePath() + "_" + suffixZipName;
                    String url = context.getRequestManager().getBaseUrl() + "saveUserDeviceDBFile";
                    // This directory is both the source of the zipped .txt files and the place
                    // cleaned after a successful upload.
                    File deleteFilesDir = new File(context.getAppManager().getAppPath());
                    List<String> txtPaths = getTxtPaths(deleteFilesDir);
                    String[] tmpFiles = txtPaths.toArray(new String[txtPaths.size()]);

                    ZipFileManager zipFileManager = IFeelApplication.getApp().getZipFileManager();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("user_identifier", currentUser.getEmail());
                    map.put("is_db_file", "0");
                    SaveUserDeviceDbFileResponse saveUserDeviceDbFileResponse =
                            (SaveUserDeviceDbFileResponse) Utils.uploadZipFile(zipFileManager, map, url,
                                    zipFilePath, tmpFiles, new SaveUserDeviceDbFileResponse());

                    // Files are removed and the timestamp advanced only on success. After a
                    // failure the old timestamp stays, so the next startService call passes the
                    // day check again and retries.
                    if(saveUserDeviceDbFileResponse.isSuccess()){
                        removeFiles(deleteFilesDir);

                        IFeelApplication.getApp().writeToDisk(FILE_NAME, KEY_LAST_SERVICE_RUNNING_TS, TimeManager.getUnixTime() + "");
                    }

                } catch (Exception e) {
                    // Any exception is printed and swallowed, so the thread still reaches stopSelf
                    // below.
                    e.printStackTrace();
                }
                // The upload is over, whether it succeeded or not.
                stopSelf();
            }
        }).start();
    }

    /**
     * Deletes the .txt and .zip files found directly in dir, skipping any that no longer exist.
     */
    private void removeFiles(File dir) {
        List<File> delList = getDeleteFiles(dir);

        for (File del : delList) {
            if(del.exists()){
                del.delete();
            }
        }

    }

    /**
     * Only the direct entries of dir are examined, because nothing is ever added to the queue
     * after the first listing. If listFiles returns null, Arrays.asList throws inside the try and
     * the list comes back empty.
     */
    private List<File> getDeleteFiles(File dir){
        List<File> delList = new ArrayList<File>();
        final Queue<File> filesQueue = new LinkedList<File>();

        try {
            File[] files = dir.listFiles();
            filesQueue.addAll(Arrays.asList(files));

            while (!filesQueue.isEmpty()) {
                final File file = filesQueue.remove();
                String fileName = file.getName();
                if (fileName.endsWith(".txt") || fileName.endsWith(".zip")) {
                    delList.add(file);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return delList;
    }

    /**
     * Collects absolute paths of .txt files directly in dir. There is no try here, so a null
     * listing throws out to runService's catch and no upload happens.
     */
    private List<String> getTxtPaths(File dir){
        List<String> txtPaths = new ArrayList<String>();
        final Queue<File> filesQueue = new LinkedList<File>();


        filesQueue.addAll(Arrays.asList(dir.listFiles()));
        while (!filesQueue.isEmpty()) {
            final File file = filesQueue.remove();
            String fileName = file.getName();
            if (fileName.endsWith(".txt")) {
                txtPaths.add(file.getAbsolutePath());
            }
        }

        return txtPaths;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserLogsManager.saveLogToFile("onDestroy:");
    }






    public static int getUploadAppLogsZipFileDaysInterval(IFeelApplication context) {
        int days =
                NumberUtils.getIntegerFromString(context.readFromDisk(FILE_NAME, KEY_UPLOAD_APP_LOGS_ZIP_FILE_DAYS_INTERVAL));
        // When the stored value reads back as -1, the interval falls back to 3 days.
        if(days == -1){
            days = 3;
        }
        return days;
    }

    /**
     * Saves the interval as a decimal string; startService reads it on its next unforced call.
     */
    public static void setUploadAppLogsZipFileDaysInterval(IFeelApplication context, int days) {
        context.writeToDisk(FILE_NAME, KEY_UPLOAD_APP_LOGS_ZIP_FILE_DAYS_INTERVAL, days+"");
    }

}
