/*
 * Application class of the study app. onCreate keeps the instance in a static field so code
 * without a Context can reach it through getApp. Each manager getter returns that manager's
 * singleton, built from this application on first use, with app-specific subclasses replacing the
 * base managers the parent class asks for. initManagers appends the app's own managers to the
 * parent's list. The start activity is StartUpActivity.
 */
package il.co.calrivia.actograph;

import android.content.res.Resources;

import il.co.calrivia.actograph.activities.StartUpActivity;
import il.co.calrivia.actograph.alarm_managers.UserLogsAlarmManager;
import il.co.calrivia.actograph.data_base.db_helpers.DbHelper;
import il.co.calrivia.actograph.managers.DatabaseManager;
import il.co.calrivia.actograph.managers.FusedLocationManager;
import il.co.calrivia.actograph.managers.GeneralManager;
import il.co.calrivia.actograph.managers.IFeelAnalyticsManager;
import il.co.calrivia.actograph.managers.IFeelAppManager;
import il.co.calrivia.actograph.managers.IFeelDeepLinkManager;
import il.co.calrivia.actograph.managers.IFeelDialogManager;
import il.co.calrivia.actograph.managers.IFeelNotificationTokenManager;
import il.co.calrivia.actograph.managers.IFeelStartUpManager;
import il.co.calrivia.actograph.managers.IFeelUserAccountManager;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.managers.ZipFileManager;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.managers.BaseAppManager;
import il.co.calrivia.managers.BaseDeepLinkManager;
import il.co.calrivia.managers.BaseDialogManager;
import il.co.calrivia.managers.BaseStartUpManager;
import il.co.calrivia.managers.NotificationTokenManager;
import il.co.calrivia.managers.UserAccountManager;

/**
 * The study app: the base application with the app's own managers.
 */
public class IFeelApplication extends BaseApplication {
    /**
     * Null until onCreate runs. It is set after super.onCreate, so code reached from the parent's
     * onCreate that calls getApp still sees null.
     */
    public static IFeelApplication app;

    public static IFeelApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    @Override
    protected String getActivityClassName() {
        return StartUpActivity.class.getName();
    }

    @Override
    public Resources getAppResources() {
        return getResources();
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        // The base managers are added first by super, then these four in this order.
        getManagers().add(getGeneralManager());
        getManagers().add(getUserLogsManager());
        getManagers().add(getZipFileManager());
        getManagers().add(getFusedLocationManager());
    }

    @Override
    public BaseAppManager getAppManager() {
        // Every call goes through getInstance, so callers always get the one shared instance, not
        // a new one.
        return IFeelAppManager.getInstance(this);
    }

    @Override
    public BaseDialogManager getDialogManager() {
        return IFeelDialogManager.getInstance(this);
    }

    @Override
    public BaseStartUpManager getStartUpManager() {
        return IFeelStartUpManager.getInstance(this);
    }

    @Override
    public UserAccountManager getUserAccountManager() {
        return IFeelUserAccountManager.getInstance(this);
    }

    @Override
    public NotificationTokenManager getNotificationTokenManager() {
        return IFeelNotificationTokenManager.getInstance(this);
    }

    /**
     * The return type is narrowed so callers get the app's analytics manager without a cast.
     */
    @Override
    public IFeelAnalyticsManager getAnalyticsManager() {
        return IFeelAnalyticsManager.getInstance(this);
    }

    @Override
    public BaseDeepLinkManager getDeepLinkManager() {
        return IFeelDeepLinkManager.getInstance(this);
    }

    public GeneralManager getGeneralManager() {
        return GeneralManager.getInstance(this);
    }

    public UserLogsManager getUserLogsManager() {
        return UserLogsManager.getInstance(this);
    }

    public ZipFileManager getZipFileManager() {
        return ZipFileManager.getInstance(this);
    }

    public FusedLocationManager getFusedLocationManager() {
        return FusedLocationManager.getInstance(this);
    }

    public UserLogsAlarmManager getUserLogsAlarmManager() {
        return UserLogsAlarmManager.getInstance();
    }

    public DatabaseManager getDatabaseManager() {
        // The Kotlin manager's instance comes from its companion object.
        return DatabaseManager.Companion.getInstance(this);
    }

    /**
     * The database of earlier versions is still uploaded (and then deleted) while its file exists.
     */
    public boolean useOldDb() {
        // getDatabasePath only builds the path, so this is true exactly while the older database
        // file is on disk.
        return getDatabasePath(DbHelper.DATA_BASE_NAME).exists();
    }
}
