/*
 * Launches other apps and system services for the app: web, phone and mail links, social profiles
 * with an app-then-web fallback, navigation, sharing, custom tabs and broadcast alarms. A lazily
 * created singleton wraps the BaseApplication, and most methods start activities either through
 * app() or through its current activity. The alarm methods build broadcast PendingIntents keyed by
 * action name, so a later cancel matches the one that was scheduled. sendLogToEmail chains
 * createFile and sendEmail: it writes the request manager's API call log to a text file, offers
 * the file by email through a FileProvider URI, then clears the log.
 */
package il.co.calrivia.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import il.co.calrivia.R;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.data.ApiCallLog;
import il.co.calrivia.dialog_fragments.DevelopersDialog;
import il.co.calrivia.utils.ActivityUtils;
import il.co.calrivia.utils.FileUtils;
import il.co.calrivia.utils.LoggingHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The type System services manager.
 */
public class SystemServicesManager extends BaseManager {

    // Keys.
    public static final String KEY_WEB_ADDRESS = "http://";
    /**
     * These scheme prefixes are matched with contains(), not startsWith(), so a prefix anywhere in
     * the string counts.
     */
    public static final String KEY_SECURE_WEB_ADDRESS = "https://";
    /**
     * Sentinel for startShareActivity meaning "no result wanted", so a plain startActivity is used
     * instead of startActivityForResult.
     */
    private static final int NO_REQUEST_CODE = -1;

    private static SystemServicesManager systemServicesManager;

    protected SystemServicesManager(BaseApplication app) {
        super(app);
    }

    /**
     * Gets the instance.
     *
     * @param app the app
     * @return the system services manager
     */
    public static SystemServicesManager getInstance(BaseApplication app) {
        // The app argument is used only on the first call; later calls return the existing
        // instance whatever they pass, until reset() clears it.
        if (systemServicesManager == null)
            systemServicesManager = new SystemServicesManager(app);
        return systemServicesManager;
    }

    public static Boolean userHasInstagramApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Starts true, so finding the package leaves it true; a NameNotFoundException from the
        // lookup turns it false.
        Boolean installed = true;
        try {
            PackageInfo pi = packageManager.getPackageInfo("com.instagram.android", 0);
            if (pi.toString().equals("com.instagram.android")) {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    public static boolean isOpenLink(BaseApplication baseApplication, String link) {
        // Web schemes are tested first, so a web link that also contains "tel:" or "mailto:" opens
        // as a web page.
        if (link.contains(KEY_WEB_ADDRESS) || link.contains(KEY_SECURE_WEB_ADDRESS)) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link));
            baseApplication.getCurrentActivity().startActivity(myIntent);
            return true;
        } else if (link.contains("tel:")) {
            // The dial and mail intents start from the application context rather than an
            // activity, which is why they need FLAG_ACTIVITY_NEW_TASK.
            Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            baseApplication.startActivity(myIntent);
            return true;
        } else if (link.contains("mailto:")) {
            Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(link));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            baseApplication.startActivity(myIntent);
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the static reference makes the next getInstance build a fresh manager.
        systemServicesManager = null;
    }

    /**
     * Start instagram.
     *
     * @param userName the user name
     */
    public void startInstagram(String userName) {
        // Opens the app's deep link when the package lookup succeeds, and otherwise falls back to
        // the public profile page.
        if (userHasInstagramApp(app())) {
            //opens the instagram://user page with the profile feed active
            openBrowserIntent("instagram://user?username=" + userName);
        } else {
            //opens the instagram site on the web
            openBrowserIntent("http://www.instagram.com/" + userName);
        }
    }

    /**
     * Start facebook.
     *
     * @param fbId the facebook id
     */
    public void startFacebook(String fbId) {
        // openBrowserIntent reports failure by returning false instead of throwing, so the throw
        // turns a false result into the same web fallback that a real exception takes.
        try {
            //opens the facebook://page/pageid page with the feed active
            if (!openBrowserIntent("fb://page/" + fbId))
                throw new ActivityNotFoundException();
        } catch (Exception e) {
            //opens the facebook site on the web
            openBrowserIntent("http://www.facebook.com/" + fbId);
        }
    }

    /**
     * Open browser.
     *
     * @param uri the uri
     * @return false when nothing opened
     */
    public boolean openBrowserIntent(String uri) {
        // Every failure to start, including no handler for the scheme, is caught; callers learn
        // of it only from the result.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app().startActivity(browserIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tries the waze scheme first; if no activity handles it, it tries the google.navigation
     * scheme, and if that also fails the call does nothing.
     */
    public void openNavigationApp(Location location) {
        String uri;
        try {
            uri = "waze://?ll=" + location.getLatitude() + "," + location.getLongitude() + "&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app().getCurrentActivity().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                uri = "google.navigation:q=" + location.getLatitude() + "," + location.getLongitude();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app().getCurrentActivity().startActivity(intent);
            } catch (ActivityNotFoundException innerEx) {
            }
        }
    }

    public void startShareActivity(String text, String title, int request) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        // For example, request -1 starts the chooser without expecting a result, while any other
        // value such as 5 comes back to the current activity's onActivityResult with code 5.
        if (request == NO_REQUEST_CODE)
            app().getCurrentActivity().startActivity(sendIntent);
        else
            app().getCurrentActivity().startActivityForResult(sendIntent, request);

        ActivityUtils.removeLastChosenSendActivity(app().getBaseContext());
    }

    public void startShareActivity(String text, String title) {
        startShareActivity(text, title, NO_REQUEST_CODE);
    }


    /**
     * Open dialer.
     *
     * @param context    the context
     * @param phone_num the phone number
     */
    public void openDialer(Context context, String phone_num) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + phone_num));
        context.startActivity(intent);
    }

    /**
     * The alarm fires at server-adjusted now plus time milliseconds; for example, time 5000 fires
     * five seconds later. RTC_WAKEUP wakes the device, and FLAG_ONE_SHOT lets the PendingIntent be
     * used only once.
     */
    public void startAlarmManager(int time, String actionName, Bundle bundle) {
        AlarmManager mgr = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createPendingIntent(app(), actionName, PendingIntent.FLAG_ONE_SHOT, bundle);
        LoggingHelper.d("action no repeat: " + actionName);
        mgr.set(
                AlarmManager.RTC_WAKEUP
                , TimeManager.getCurrentTimeWithOffsetInMilli(app()) + time
                , pi
        );
    }

    public PendingIntent createPendingIntent(Context context, String actionName, int flags, Bundle bundle) {
        Intent notifyIntent = new Intent(actionName);
        if (bundle != null)
            notifyIntent.putExtras(bundle);
        // Request code 0 is fixed and PendingIntent matching ignores extras, so one action name
        // maps to a single pending broadcast whatever bundle is passed.
        return PendingIntent.getBroadcast(context, 0, notifyIntent, flags);
    }

    public void cancelAlarmManager(String actionName) {
        AlarmManager mgr = ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // A null bundle is enough here because extras take no part in matching, so this rebuilds
        // the same PendingIntent that startAlarmManager scheduled.
        PendingIntent pi = createPendingIntent(app(), actionName, PendingIntent.FLAG_ONE_SHOT, null);
        mgr.cancel(pi);
        // Cancelling the PendingIntent itself, after removing it from AlarmManager, also stops any
        // other holder from sending it.
        pi.cancel();
    }

    public void showDevelopersDialog() {
        DevelopersDialog dev = new DevelopersDialog();
        dev.setCanceledOnTouchOutside(true);
        app().getCurrentActivity().launchDialog(dev);

    }

    private void sendEmail(File file) {
        LoggingHelper.entering();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // The recipient list is empty, so the user fills in the address in the mail app.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Api calls log");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "APi calls log");
        // Android 7 and later refuse file URIs in intents: the manifest's FileProvider serves it.
        Uri uri = FileProvider.getUriForFile(app(), app().getPackageName() + ".fileprovider", file);
        LoggingHelper.d("uri:" + uri);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving mail app read the FileProvider URI, which it could not open
        // otherwise.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            app().getCurrentActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            FileUtils.saveException(ex, LoggingHelper.getMethodName());
        }
    }

    private File createFile() {
        File f = null;
        try {
            f = FileUtils.createFile("api calls log.txt");
            // Content is written only when the file is writable; an unwritable file is still
            // returned, empty. f stays null only if FileUtils.createFile itself throws.
            if (f.canWrite()) {
                FileWriter logWriter = new FileWriter(f);
                BufferedWriter out = new BufferedWriter(logWriter);
                for (ApiCallLog apiCallLog : app().getRequestManager().getApiCallsLog()) {
                    out.write(apiCallLog.toString());
                    // Each log entry ends with a CRLF line break.
                    out.write("\r\n");
                }
                out.flush();
                out.close();

                LoggingHelper.d("close file");
            }
        } catch (IOException ex) {
            FileUtils.saveException(ex, LoggingHelper.getMethodName());
        }
        return f;
    }

    public void sendLogToEmail() {
        File f = createFile();
        if (f != null) {
            sendEmail(f);
        }
        // The log is cleared even when no file was created, so entries that failed to be written
        // are dropped. Clearing happens after createFile, which has already read them.
        app().getRequestManager().getApiCallsLog().clear();
        if (f != null) {
            // The file is not deleted at once, because the mail app may still read it through the
            // URI; it is only marked for removal when the process exits.
            f.deleteOnExit();
        }
    }

    public void openCustomTabsIntent(Context context, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // modify toolbar color
        builder.setToolbarColor(Color.parseColor(app().getSessionData().getColorHeaderHex()));

        // set animations from {R.anim...}
        builder.setStartAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
        builder.setExitAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(!url.contains(KEY_WEB_ADDRESS) && !url.contains(KEY_SECURE_WEB_ADDRESS) ) {
            url = KEY_WEB_ADDRESS + url;
        }
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
