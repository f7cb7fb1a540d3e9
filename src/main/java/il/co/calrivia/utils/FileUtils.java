/*
 * Writes the app's log files. saveException logs the throwable and hands a formatted entry to
 * saveInFile. saveInFile timestamps the entry and appends it through createFile, which makes sure
 * the folder and file exist under the app path taken from the application's manager. saveInFile is
 * synchronized on the class, so concurrent entries don't interleave within a file.
 */
package il.co.calrivia.utils;

import android.util.Log;

import il.co.calrivia.base.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the app live in BaseAppManager.getAppPath(). Text logs are "<name>.txt" files there, one
 * line per entry, which AppLogsService later zips and uploads.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String EXCEPTIONS_FILE_NAME = "exceptions";

    /**
     * Creates the app folder and the file in it when missing, and returns the file.
     */
    public static File createFile(String name) throws IOException {
        File file = new File(getAppPath(), name);
        File directory = file.getParentFile();
        // mkdirs returns false when the folder already exists, so isDirectory is checked first.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        // createNewFile likewise returns false for an existing file, and exists guards that case.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    /**
     * Appends "<time> <text>" as one line to "<fileName>.txt". A failed write is only logged.
     */
    public static synchronized void saveInFile(String fileName, String text) {
        // A new SimpleDateFormat per call, since instances are not thread-safe; Locale.US keeps
        // the digits ASCII.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // true opens the file in append mode; try-with-resources closes the writer even when write
        // fails.
        try (FileWriter writer = new FileWriter(createFile(fileName + ".txt"), true)) {
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            Log.e(TAG, "saveInFile " + fileName, e);
        }
    }

    /**
     * Appends the method name and the stack trace to "exceptions.txt".
     */
    public static void saveException(Exception exception, String methodName) {
        Log.e(TAG, methodName, exception);
        saveInFile(EXCEPTIONS_FILE_NAME, methodName + ": " + Log.getStackTraceString(exception));
    }

    private static String getAppPath() {
        return BaseApplication.getApp().getAppManager().getAppPath();
    }
}
