/*
 * Base Application that owns process-wide state: a static reference to itself, the
 * shared-preferences handler, session data, the current activity and the list of managers.
 * onCreate must run before getApp or any disk method, since it sets the static reference and
 * creates the preferences handler. Idle restart works through timestamps saved to preferences: the
 * save methods record them, restartIfTimePassed compares them with the server-supplied idle limit,
 * and restartApp relaunches the startup activity and ends the process. The class also answers
 * foreground and background queries from the running task list and schedules delayed request
 * retries.
 */
package il.co.calrivia.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import il.co.calrivia.R;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.analytics.AnalyticsManager;
import il.co.calrivia.data.SessionData;
import il.co.calrivia.managers.BaseAppManager;
import il.co.calrivia.managers.BaseDeepLinkManager;
import il.co.calrivia.managers.BaseDialogManager;
import il.co.calrivia.managers.BaseLocationManager;
import il.co.calrivia.managers.BaseManager;
import il.co.calrivia.managers.BaseRequestManager;
import il.co.calrivia.managers.BaseStartUpManager;
import il.co.calrivia.managers.FragmentManager;
import il.co.calrivia.managers.NotificationTokenManager;
import il.co.calrivia.managers.SystemServicesManager;
import il.co.calrivia.managers.TimeManager;
import il.co.calrivia.managers.UserAccountManager;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;
import il.co.calrivia.utils.FileUtils;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.utils.NumberUtils;
import il.co.calrivia.utils.SharedPreferencesHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseApplication extends Application {
    /**
     * Retry delay in milliseconds, used by sendRetryRequest when no general declaration response
     * gives a method timeout.
     */
    private static  final int DELAY_BETWEEN_REQUESTS = 1500;
    private static final String APP_VERSION="appVersion";
    public static final String FILENAME = "BaseApplication";
    private static final String RESTART_TIME_IN_BACKGROUND = "restartTimeInBackground";
    private static final String RESTART_TIME_LAST_REQUEST = "restartTimeOnLastRequest";
    private List<BaseManager> managers;
    private static BaseApplication app;
    private BaseFragmentActivity currentActivity;
    private SharedPreferencesHandler preferenceHandler;
    private SessionData sessionData;

    public enum AppState {
        FOREGROUND,
        BACKGROUND,
        CLOSED
    }

    public static BaseApplication getApp() {
        return BaseApplication.app;
    }


    /**
     * Order matters: closed is tested first, and isAppClosed itself runs both other checks, so
     * background is only reported for an app that is not closed, and foreground is the fallback.
     */
    public static AppState getAppState(Context context) {
        if (isAppClosed(context))
            return AppState.CLOSED;
        else if (isAppInBackground(context))
            return AppState.BACKGROUND;
        else
            return AppState.FOREGROUND;
    }

    /**
     * Looks only at the front-most task and returns true when its top activity belongs to this
     * package; an empty task list counts as not in foreground.
     */
    public static boolean isAppInForeground(Context context) {
        String packageName = context.getApplicationContext().getPackageName();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > task = am.getRunningTasks(1);
        if (task.isEmpty()) {
            return false;
        }
        return task.get(0).topActivity.getPackageName().equals(packageName);
    }

    /**
     * Skips the front task at index 0 and returns true if any later task has a top activity from
     * this package. Example: tasks [launcher, this app] give true, while [this app] alone gives
     * false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppInBackground(Context context) {
        int i = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : services) {
            if(i!=0 && task.topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())){
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * True only when this package is neither in the front task nor in any task behind it.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppClosed(Context context) {
        if (isAppInBackground(context))
            return false;
        if (isAppInForeground(context))
            return false;

        return true;
    }

    /**
     * Subclasses name the startup activity class that launchStartupActivity and restartApp start.
     */
    protected abstract String getActivityClassName();
    public abstract Resources getAppResources();

    public String getApplicationNameHeader() {
        return getAppResources().getString(R.string.app_name_header);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that getApp returns this instance; before onCreate it returns null.
        BaseApplication.app = this;

        preferenceHandler = new SharedPreferencesHandler(this);
    }

    /**
     * Returns true after triggering a restart. Without a general declaration response, a restart
     * happens only if the disk flag reads "true", and the flag is first rewritten to "false" so
     * the next call does not restart again.
     */
    public boolean restartIfTimePassed(){
        if(getApp().getSessionData()==null)
            return false;
        BaseGeneralDeclarationResponse generalDeclarationResponse = getApp().getSessionData().getGeneralDeclarationResponse();
        String declarationState = getApp().readFromDisk(BaseStartUpManager.FILE_NAME_GENERAL_DECLARATION, BaseStartUpManager.KEY_IS_GENERAL_DECLARATION);

        // A missing flag counts as false; only the exact string "true" matches.
        boolean isGeneralDeclaration = declarationState != null ?(declarationState.equals(""+true)): false;

        if(generalDeclarationResponse == null && isGeneralDeclaration){
            getApp().writeToDisk(BaseStartUpManager.FILE_NAME_GENERAL_DECLARATION, BaseStartUpManager.KEY_IS_GENERAL_DECLARATION, ""+false);
            restartApp();
            return true;
        }
        else if(generalDeclarationResponse == null && !isGeneralDeclaration){
            return false;
        }

        // The idle limit is compared with millisecond differences from System.currentTimeMillis,
        // so it is treated as milliseconds.
        int restartTime = getApp().getSessionData().getGeneralDeclarationResponse().getRestartOnIdle();

        long lastRequestTime = NumberUtils.getLongFromString(getSharedPreferences().readFromDisk(FILENAME, RESTART_TIME_LAST_REQUEST));
        long timeInBackgroundTime = NumberUtils.getLongFromString(getSharedPreferences().readFromDisk(FILENAME, RESTART_TIME_IN_BACKGROUND));
        long now = System.currentTimeMillis();

        // Restarts when either the last request or the background stamp is older than the limit,
        // but never while the background stamp parses to 0. Example: limit 60000, last request
        // 90000 ms ago, background stamp 10000 ms ago; 90000 > 60000 and the stamp is nonzero, so
        // restartApp runs.
        if((now-lastRequestTime > restartTime || now-timeInBackgroundTime > restartTime) && timeInBackgroundTime!=0) {
            restartApp();
            return true;
        }
        return false;
    }

    /**
     * Stores the current time, which enables the idle check in restartIfTimePassed.
     */
    public void saveTimeToRestartInBackground(){
        getSharedPreferences().writeToDisk(FILENAME, RESTART_TIME_IN_BACKGROUND,String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Removing the stamp disables the idle restart in restartIfTimePassed until a new stamp is
     * saved.
     */
    public void deleteTimeToRestartInBackground(){
        getSharedPreferences().removeFromDisk(FILENAME, RESTART_TIME_IN_BACKGROUND);
    }

    public void saveTimeToRestartOnLastRequest(){
        getSharedPreferences().writeToDisk(FILENAME, RESTART_TIME_LAST_REQUEST,String.valueOf(System.currentTimeMillis()));
    }

    public void restartApp() {
        restartApp(null);
    }

    public void restartApp(Bundle bundle) {
        restartApp(bundle, null);
    }

    /**
     * First deletes the background stamp so the relaunched process does not find an old stamp and
     * restart again. It then starts the startup activity, and only after that ends the process
     * with exit code 2, so the relaunch is already requested when the process dies.
     */
    public void restartApp(Bundle bundle, Uri uri) {
        deleteTimeToRestartInBackground();
        launchStartupActivity(bundle,uri);
        System.exit(2);
    }

    protected void launchStartupActivity(Bundle bundle) {
        launchStartupActivity(bundle, null);
    }

    /**
     * NEW_TASK is needed because this starts from the application context rather than from an
     * activity; CLEAR_TOP with SINGLE_TOP reuses an existing instance of the startup activity and
     * clears those above it. The bundle, which may be null, travels as the "bundle" extra, and the
     * optional uri becomes the intent data.
     */
    protected void launchStartupActivity(Bundle bundle,Uri data) {
        Intent intent = new Intent();
        intent.setClassName(this, getActivityClassName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bundle", bundle);
        if(data!=null){
            intent.setData(data);
        }
        startActivity(intent);
    }

    /**
     * Resets every manager in the current list and then rebuilds the list; managers must already
     * be built, for example by getManagers.
     */
    public void resetManagers() {
        for (BaseManager manager : managers)
            manager.reset();

        initManagers();
    }

    /**
     * Builds a fresh list each time; getAnalyticsManager returns the cached singleton, so
     * rebuilding collects the same instance. The fragment manager is not part of the list.
     */
    protected void initManagers() {
        managers = new ArrayList<>();

        managers.add(getAppManager());
        managers.add(getDialogManager());
        managers.add(getStartUpManager());
        managers.add(getTimeManager());
        managers.add(getRequestManager());
        managers.add(getNotificationTokenManager());
        managers.add(getAnalyticsManager());
        managers.add(getUserAccountManager());
        managers.add(getLocationManager());
        managers.add(getDeepLinkManager());
        managers.add(getSystemServicesManager());
    }

    /**
     * Builds the list on first use.
     */
    public List<BaseManager> getManagers() {
        if (managers == null)
            initManagers();

        return managers;
    }


    public UserAccountManager getUserAccountManager() {
        return UserAccountManager.getInstance(this);
    }

    public BaseAppManager getAppManager() {
        return BaseAppManager.getInstance(this);
    }

    public BaseDialogManager getDialogManager() {
        return BaseDialogManager.getInstance(this);
    }

    public NotificationTokenManager getNotificationTokenManager() {
        return NotificationTokenManager.getInstance(this);
    }

    public BaseRequestManager getRequestManager() {
        return BaseRequestManager.getInstance(this);
    }

    public BaseStartUpManager getStartUpManager() {
        return BaseStartUpManager.getInstance(this);
    }

    public TimeManager getTimeManager() {
        return TimeManager.getInstance(this);
    }

    public AnalyticsManager getAnalyticsManager() {
        return AnalyticsManager.getInstance(this);
    }

    public BaseLocationManager getLocationManager() {
        return BaseLocationManager.getInstance(this);
    }

    public BaseDeepLinkManager getDeepLinkManager() {
        return BaseDeepLinkManager.getInstance(this);
    }

    public SystemServicesManager getSystemServicesManager() {
        return SystemServicesManager.getInstance(this);
    }

    public FragmentManager getFragmentManager() {
        return FragmentManager.getInstance(this);
    }


    public BaseFragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseFragmentActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    //region SharedPreferences
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------
    public boolean writeToDisk(String filename, String key, String value) {
        return getSharedPreferences().writeToDisk(filename,key,value);
    }

    public String readFromDisk(String filename, String key) {
        return getSharedPreferences().readFromDisk(filename,key);
    }

    public boolean removeFromDisk(String filename, String key) {
        return getSharedPreferences().removeFromDisk(filename,key);
    }

    public SharedPreferencesHandler getSharedPreferences(){
        return preferenceHandler;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public String getAppVersionName() {
        // Returns an empty string when the package lookup fails, just as getAppVersionCode returns
        // 0 in that case.
        String versionName="";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
        }

        return versionName;
    }

    public void saveAppVersion() {
        // Stores the version code, not the version name, as text; getAppVersionFromDisk parses it
        // back.
        getSharedPreferences().writeToDisk(FILENAME,APP_VERSION,""+getAppVersionCode());
    }


    public int getAppVersionFromDisk() {
        String versionCode = getSharedPreferences().readFromDisk(FILENAME,APP_VERSION);
        return  NumberUtils.getNumberFromStringInteger(versionCode);
    }

    public int getAppVersionCode() {
        int versionCode=0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
        }
        return versionCode;
    }

    /**
     * Created lazily, so this never returns null.
     */
    public SessionData getSessionData(){
        if (sessionData == null){
            sessionData = new SessionData();
        }
        return sessionData;
    }

    public void setSessionData(SessionData sessionData){
        this.sessionData = sessionData;
    }

    /**
     * The delay is the method timeout from the general declaration response, or 1500 ms when none
     * is loaded. The timer fires once and cancels its own background thread. It then posts the
     * enqueue to the main looper, so the request manager is called on the main thread.
     */
    public void sendRetryRequest(final BaseServerRequest serverRequest){
        int time = BaseApplication.getApp().getSessionData().getGeneralDeclarationResponse()!=null ?
                BaseApplication.getApp().getSessionData().getGeneralDeclarationResponse().getMethodTimeout():DELAY_BETWEEN_REQUESTS;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                new Handler(Looper.getMainLooper()).post(() -> BaseApplication.getApp().getRequestManager().addToRequestQueue(serverRequest));

            }
        },time);
    }

    /**
     * Returns the permissions requested in this package's manifest; the list is empty when none
     * are declared or the lookup fails.
     */
    public List<String> getPermissions() {
        String[] perms = null;
        List<String> requested_permissions = new ArrayList<>();

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            perms = info.requestedPermissions;
            if (perms!=null) {
                for (String entry: perms) {
                    requested_permissions.add(entry);

                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requested_permissions;
    }

    /**
     * Resolves the implicit intent against registered broadcast receivers, takes the first match,
     * and returns a copy addressed to that receiver's component, leaving the passed intent
     * unchanged. Returns null when no receiver matches.
     */
    public Intent getImplicitBroadcast(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        Iterator<ResolveInfo> resolveInfoIterator = pm.queryBroadcastReceivers(
                implicitIntent, 0 /*no intent flags*/).iterator();
        if (resolveInfoIterator.hasNext()) {
            ResolveInfo resolveInfo = resolveInfoIterator.next();
            ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name);

            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(cn);

            return explicitIntent;
        }

        return null;
    }

    /**
     * In-memory flag only; it is not written to preferences and is lost with the process.
     */
    private boolean isUpdate;

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isUpdate() {
        return isUpdate;
    }
}
