/*
 * Downloads one URL into destinationFolder/fileName on a background AsyncTask and reports the
 * outcome to a FileDownloaderListener. A partial wake lock is held from onPreExecute to
 * onPostExecute so the CPU keeps running while the screen is off. downloadFile stores the listener
 * and the expected length on the outer object and then starts the task, which reads them while it
 * runs. Progress percentages and the final result reach the listener on the main thread through
 * AsyncTask's callbacks.
 */
package il.co.calrivia.zip_handling;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import il.co.calrivia.utils.LoggingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    private Context context;
    private FileDownloaderListener downloadListener;
    /**
     * Expected byte count supplied by the caller, not read from the response; a value of 0 or less
     * turns progress reports off.
     */
    private long zipLength;


    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * Call from the main thread, as AsyncTask.execute requires; it returns at once and the result
     * arrives through OnDownloadFinished. A second call on the same instance replaces the listener
     * and length that a still-running task reads.
     */
    public void downloadFile(String mediaUrl, String destinationFolder, String fileName, FileDownloaderListener downloadListener, long length) {
        this.downloadListener = downloadListener;
        zipLength = length;
        DownloadTask downloadTask = new DownloadTask(context, destinationFolder, fileName);
        downloadTask.execute(mediaUrl);
    }

    public FileDownloaderListener getDownloadListner() {
        return downloadListener;
    }

    public void setDownloadListner(FileDownloaderListener downloadListener) {
        this.downloadListener = downloadListener;
    }


    /**
     * Returns 0 when the header is absent, empty or not a whole number such as "12abc"; the
     * download loop treats 0 as an unknown length.
     */
    public long getContentLengthFromHeaders(HttpURLConnection connection) {
        String contentLengthString = connection.getHeaderField("Content-Length");
        if (contentLengthString == null || contentLengthString.isEmpty()) return 0;
        try {
            return Long.parseLong(contentLengthString);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Runs the transfer off the main thread, with the wake lock taken before it starts and
     * released after it finishes.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Set only in onPostExecute, from the task's result.
         */
        boolean isSuccessfulDownload = false;
        private String destinationFolder;
        private String fileName;

        public DownloadTask(Context context, String destinationFolder, String fileName) {
            this.context = context;
            this.destinationFolder = destinationFolder;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU on with the screen off; it is tagged with this
            // inner class's name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread; values[0] is the percentage published by doInBackground.
            downloadListener.onProgressUpdate(values[0]);
            LoggingHelper.d("filelength: update: " + values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            LoggingHelper.d("error: " + result);
            // Released before the listener is called, so work the listener starts does not run
            // under this lock.
            mWakeLock.release();
            // A null result counts as failure. The File is built from the folder and name even on
            // failure, so it may be missing or hold only part of the download.
            isSuccessfulDownload = (result != null && result);
            downloadListener.OnDownloadFinished(isSuccessfulDownload, new File(destinationFolder + File.separator + fileName));
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LoggingHelper.d("Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    // The finally block still runs after this return and disconnects; nothing has
                    // been written yet.
                    return false;
                }
                LoggingHelper.d("filelength: " + zipLength);

                // download the file
                input = connection.getInputStream();
                LoggingHelper.d("input =" + input.available());
                // Opening the stream replaces any existing file of that name.
                output = new FileOutputStream(destinationFolder + File.separator + fileName);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Each pass reads up to 4096 bytes, and count can be smaller, so only
                // data[0..count) is written.
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        // Stops when the task is cancelled; the bytes written so far stay in the
                        // file.
                        return false;
                    }
                    total += count;
                    // publishing the progress....
                    if (zipLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / zipLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a refused connection or an I/O error,
                // gives false; a partly written file is left in place.
                return false;
            } finally {
                // Output is closed before input; a close error is ignored so that disconnect still
                // runs.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return true;
        }
    }


}
