/*
 * Downloads a media zip, extracts it, queues the images it lists into the image cache, then
 * deletes the extracted files and reports the outcome through ZipProcess. startZipDownloading
 * begins a chain in which each stage's listener starts the next: the download ends in
 * startExtracting, extraction in afterZipExtraction, and cache insertion in deleteUnzippedFiles. A
 * failing stage calls onDone(false) with that stage's constant as the error, and the chain stops
 * there. The three progress fields are written by the listeners and combined by updateProgress.
 * Separate helpers keep attempt counts for each stage in the application's disk store.
 */
package il.co.calrivia.zip_handling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.intefraces.Callback;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.utils.images_fetcher.ImageFetcher;
import il.co.calrivia.utils.images_fetcher.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MediaZipHandler {


    public static final int MAX_RETRY_ATTEMPTS_FOR_ACTION = 10;
    private static final String UNZIP_DIALOG_TITLE = "Extracting file.";
    private Context context;
    private static final String ZIP_FILE_NAME = "temp.zip";
    /**
     * These stage names serve both as the error string passed to onDone and as keys for attempt
     * counts on disk.
     */
    public static final String ON_DOWNLOAD_FINISHED = "OnDownloadFinished";
    public static final String ON_ZIP_EXTRACTION_FINISHED = "OnZipExtractionFinished";
    public static final String START_ZIP_DOWNLOADING = "startZipDownloading";
    private static final String CACHE_IMAGHE_ADDING = "cacheImagheAdding";
    public static final String ZIP_EXTRACTED_IN_PAST = "zipExtractedInPase";
    public static final String DELETE_UNZIPPED_FILES = "deleteUnzippedFiles";

    private ZipProcess zipProcessCallback;

    public static final int FIRST_TIME_START_UP_APPLICATION = -1;
    /**
     * Written in place of an attempt count to mark a stage as passed; it has the same value as
     * FIRST_TIME_START_UP_APPLICATION.
     */
    public static final int ACTION_COMPLETED_SUCCESSFULLY = -1;
    private static final String EXTRACTED_ZIP_FILE_CONTENT_DIRECTORY = "extractedZipFileContent";

    private static final String DOWNLOAD = "Download";
    private static final String EXTRACTION = "Extraction";
    private TextView statusTextView;
    /**
     * Per-stage percentages from 0 to 100, written by the stage listeners and combined in
     * updateProgress.
     */
    protected int downloadProgress = 0;
    protected int extractionProgress = 0;
    protected int cacheImageAddingProgress = 0;
    private String baseMediaUrl;
    private static final int FINISHED_PROGRESS = 100;

    private String url;
    /**
     * Passed to FileDownloader as the expected size; while it is 0 the download publishes no
     * progress, so setZipLength must be called before startZipDownloading.
     */
    private long zipLength = 0;

    /**
     * onDone gets true with a null error on success, or false with the constant of the stage that
     * failed.
     */
    public interface ZipProcess {
        void onDone(boolean isDone, String error);

        void onProgressUpdate(int progress);
    }

    public MediaZipHandler(Context context, String baseMediaUrl, String zipPath, ZipProcess zipProcessCallback) {

        // The two parts are joined with no separator, so one of them must supply the slash.
        url = baseMediaUrl + zipPath;
        this.baseMediaUrl = baseMediaUrl;
        this.context = context;
        this.zipProcessCallback = zipProcessCallback;
    }

    public void finishedDownloadingAndAddingToCache() {
        LoggingHelper.entering();
        zipProcessCallback.onDone(true, null);
    }

    public void zipHandlingAborted(String action) {
        LoggingHelper.entering();
        zipProcessCallback.onDone(false, action);
    }

    /**
     * Aborts with START_ZIP_DOWNLOADING when external storage gives no files directory.
     */
    public void startZipDownloading() {
        String destinationFolder = getMediaZipFileDestinationFolder();
        if (destinationFolder != null) {
            downloadFile(destinationFolder, getDownloadListener(destinationFolder));
        } else {
            zipHandlingAborted(START_ZIP_DOWNLOADING);
        }

    }

    private FileDownloaderListener getDownloadListener(final String destinationFolder) {
        return new FileDownloaderListener() {
            @Override
            public void OnDownloadFinished(boolean isSuccess, File file) {
                startExtracting(isSuccess, destinationFolder);
            }

            @Override
            public void onProgressUpdate(int progress) {
                // Only a changed percentage is passed on, so repeated values cause no extra
                // updates.
                if (downloadProgress != progress) {
                    downloadProgress = progress;
                    updateProgress(DOWNLOAD);
                }
            }
        };
    }

    public void startExtracting(boolean isSuccess, String destinationFolder) {
        LoggingHelper.entering(String.valueOf(isSuccess));
        if (isSuccess) {
            extractFile(destinationFolder, ZIP_FILE_NAME, getZipExtractionListener());

        } else {
            zipHandlingAborted(ON_DOWNLOAD_FINISHED);
        }
        // The download share is set to full on both branches, so after a failure the caller still
        // receives a progress update after onDone(false).
        downloadProgress = FINISHED_PROGRESS;
        updateProgress(DOWNLOAD);

    }

    protected ZipExtractionListener getZipExtractionListener() {
        return new ZipExtractionListener() {
            @Override
            public void OnZipExtractionFinished(boolean isSuccessful, String destinationPath) {
                // Runs before extraction progress is set to 100, so the synchronous cache queueing
                // in addFilesMediaDiskCache happens first.
                afterZipExtraction(isSuccessful, destinationPath);
                extractionProgress = FINISHED_PROGRESS;
                updateProgress(EXTRACTION);
            }

            @Override
            public void OnProgressUpdate(int progress) {
                if (extractionProgress != progress) {
                    extractionProgress = progress;
                    updateProgress(EXTRACTION);
                }
            }
        };
    }

    protected void updateProgress(String from) {
        LoggingHelper.d("downloadProgress: " + downloadProgress + " extractionProgress: " + extractionProgress + " cacheImageAddingProgress: " + cacheImageAddingProgress + " action: " + from);
        // The download counts double out of 400: download 100, extraction 50 and cache 0 give 250
        // / 400 * 100 = 62.5, truncated to 62. A finished download alone shows 50.
        int totalProgress = (int) (((downloadProgress * 2) + extractionProgress + cacheImageAddingProgress) / 400F * 100);
        zipProcessCallback.onProgressUpdate(totalProgress);
    }

    private void downloadFile(String destinationFolder, FileDownloaderListener downloadListener) {
        FileDownloader fileDownloader = new FileDownloader(context);
        // Saves to temp.zip inside the folder that extraction reads from and deleteUnzippedFiles
        // removes.
        fileDownloader.downloadFile(url, destinationFolder, ZIP_FILE_NAME, downloadListener, zipLength);
    }

    public String getMediaZipFileDestinationFolder() {
        File destinationFolder = getAppFilesDirectory(EXTRACTED_ZIP_FILE_CONTENT_DIRECTORY);
        if (destinationFolder == null) {
            LoggingHelper.d("Error getting chache directory - NOT downloading");
            return null;
        }
        // Creates the folder if needed; the path is returned whether or not mkdirs succeeded.
        return createDirectory(destinationFolder.getPath()).getPath();
    }

    private File getAppFilesDirectory(String destinationFolderName) {
        // getExternalFilesDir returns null when shared storage is unavailable, and callers treat
        // null as a reason to abort.
        File dirPath = context.getExternalFilesDir(null);
        if (dirPath != null) {

            LoggingHelper.d("cachePath: " + dirPath.getPath() + File.separator + destinationFolderName);
            return new File(dirPath + File.separator + destinationFolderName);
        }
        return null;
    }

    private File createDirectory(String path) {
        File directory = new File(path);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        return directory;
    }

    private void extractFile(String destinationFolder, String fileName, ZipExtractionListener extractionListener) {

        ZipExtractor zipExtractor = new ZipExtractor(context);
        // Extracts temp.zip within destinationFolder; the outcome arrives through
        // extractionListener.
        zipExtractor.extractZip(destinationFolder, fileName, extractionListener, true, "dialog text");
    }

    protected void afterZipExtraction(boolean isSuccessful, String destinationPath) {
        LoggingHelper.entering(String.valueOf(isSuccessful));
        if (isSuccessful) {
            addFilesMediaDiskCache(destinationPath);
        } else {
            zipHandlingAborted(ON_ZIP_EXTRACTION_FINISHED);
        }
    }

    protected void addFilesMediaDiskCache(String path) {
        LoggingHelper.entering();
        // Both the images and media.json are read from the android subfolder of the extraction
        // folder.
        String folderPath = getMediaZipFileDestinationFolder() + File.separator + "android";
        HashMap<String, String> imageTimestamps = getMediaTimeStamps(folderPath);
        HashMap<String, Long> timestampsByURL = new HashMap<>();
        ImageFetcher imageFetcher = ImageUtils.getInstance(((BaseApplication) context.getApplicationContext()));
        for (Map.Entry<String, String> imageRelativePathValues : imageTimestamps.entrySet()) {
            // Keys are appended with no separator, so each key must start with one: key /img/a.png
            // gives folderPath/img/a.png on disk and baseMediaUrl/img/a.png as the cache URL.
            String fullImagePath = folderPath + imageRelativePathValues.getKey();
            // Each value must be a decimal string; a non-numeric one throws NumberFormatException
            // out of this method.
            Long timestamp = Long.parseLong(imageRelativePathValues.getValue());
            String urlToCache = baseMediaUrl + imageRelativePathValues.getKey();
            LoggingHelper.d("UrlToCache: " + urlToCache);
            imageFetcher.addImageToCacheQueue(urlToCache, fullImagePath, timestamp);

            timestampsByURL.put(urlToCache, timestamp);
        }
        imageFetcher.setTimeStamps(timestampsByURL);
        // The number of listed images scales cache progress; it is 0 when media.json could not be
        // read.
        startAddingImagesToCache(imageTimestamps.size());
    }

    private void startAddingImagesToCache(int numOfImages) {
        LoggingHelper.entering();
        // The callback is registered before the queue is processed, so it receives the first
        // progress call.
        ImageUtils.getImageFetcher().setImageAddingCallback(getFinishAddingImages(numOfImages));
        ImageUtils.getInstance(((BaseApplication) context.getApplicationContext())).addImagesFromQueueToCache2();
    }


    private InsertToCacheListener getFinishAddingImages(final int numOfImages) {
        return new InsertToCacheListener() {
            @Override
            public void onProgressUpdate(int progress) {
                // Progress is read as the number of images still left: with 10 images and progress
                // 3, (1 - 0.3) * 100 gives 70.
                cacheImageAddingProgress = (int) ((1.0f - ((float) progress / numOfImages)) * 100);
                updateProgress(CACHE_IMAGHE_ADDING);
            }

            @Override
            public void onInsertionFinished() {
                // The extraction folder is removed only after insertion finishes, and the result
                // of the deletion decides whether onDone gets true.
                deleteUnzippedFiles(new Callback() {
                    @Override
                    public void onFinish(Object isSuccess) {
                        if ((boolean) isSuccess) {
                            finishedDownloadingAndAddingToCache();
                        } else {
                            zipHandlingAborted(DELETE_UNZIPPED_FILES);
                        }
                    }
                });
            }
        };
    }

    private HashMap<String, String> getMediaTimeStamps(String destinationPath) {
        try {
            String pathToMediaJson = destinationPath + File.separator + "media.json";
            String imagesJSONString = getListOfImageTimeStamps(pathToMediaJson);
            JSONObject jsonObject = new JSONObject(imagesJSONString);
            // Any failure, such as a missing file, bad JSON or a failed cast, falls through to an
            // empty map.
            return (HashMap<String, String>) JsonHelper.toMap(jsonObject);
        } catch (Exception e) {

        }
        return new HashMap<>();
    }

    private String getListOfImageTimeStamps(String path) throws IOException {
        // Reads the whole file in one read sized by available() and decodes it with the platform
        // default charset.
        InputStream is = new FileInputStream(path);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        return new String(buffer);
    }


    @SuppressLint("StaticFieldLeak")
    public void deleteUnzippedFiles(final Callback callbackInterface) {
        AsyncTask<Void, Void, Boolean> deletingUnzippedFilesAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // getMediaZipFileDestinationFolder creates the folder if it is missing, so a
                // missing folder is created here and then deleted.
                File file = new File(getMediaZipFileDestinationFolder());
                deleteRecursivly(file);
                // The result is whether the top folder itself was deleted, which fails if anything
                // inside it remains.
                return file.delete();

            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs on the main thread with the deletion result.
                callbackInterface.onFinish(result);
            }
        };
        deletingUnzippedFilesAsyncTask.execute();
    }

    /**
     * Empties a directory by recursing into subfolders and deleting each one after its contents;
     * the directory itself is kept for the caller to delete.
     */
    private void deleteRecursivly(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                String files[] = file.list();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        String path = file + File.separator + files[i];
                        File newFile = new File(path);
                        if (newFile.isDirectory()) {
                            deleteRecursivly(newFile);
                        }
                        newFile.delete();
                    }
                }
            }
        }
    }

    private void extractedFilesWerentDeleted(BaseApplication application) {
        LoggingHelper.entering();
        // A deletion failure adds one to its own count and marks extraction and download as passed
        // with -1.
        String actionsTook = incrementPreviousValue(application, DELETE_UNZIPPED_FILES);
        application.writeToDisk(BaseApplication.FILENAME, DELETE_UNZIPPED_FILES, actionsTook);
        application.writeToDisk(BaseApplication.FILENAME, ON_ZIP_EXTRACTION_FINISHED, String.valueOf(ACTION_COMPLETED_SUCCESSFULLY));
        application.writeToDisk(BaseApplication.FILENAME, START_ZIP_DOWNLOADING, String.valueOf(ACTION_COMPLETED_SUCCESSFULLY));
    }

    private void zipDidntExtract(BaseApplication application) {
        LoggingHelper.entering();
        // An extraction failure adds one to its own count and marks the download as passed.
        String actionsTook = incrementPreviousValue(application, ON_ZIP_EXTRACTION_FINISHED);
        application.writeToDisk(BaseApplication.FILENAME, ON_ZIP_EXTRACTION_FINISHED, actionsTook);
        application.writeToDisk(BaseApplication.FILENAME, START_ZIP_DOWNLOADING, String.valueOf(ACTION_COMPLETED_SUCCESSFULLY));
    }

    private void zipDidntDownload(BaseApplication application) {
        LoggingHelper.entering();
        String actionsTook = incrementPreviousValue(application, START_ZIP_DOWNLOADING);
        application.writeToDisk(BaseApplication.FILENAME, START_ZIP_DOWNLOADING, actionsTook);
    }


    /**
     * Returns the next attempt count as a string: a stored "2" gives "3", and no stored value
     * gives "1".
     */
    public String incrementPreviousValue(BaseApplication application, String action) {
        return String.valueOf(getActionCount(application, action) + 1);
    }

    public int getActionCount(BaseApplication application, String action) {
        if (application.readFromDisk(BaseApplication.FILENAME, action) == null) {
            return 0;
        }
        // Stored values must be decimal strings; a non-numeric one throws NumberFormatException.
        return Integer.valueOf(application.readFromDisk(BaseApplication.FILENAME, action));
    }

    private void markFailurePointInProcess(BaseApplication application, String action) {
        LoggingHelper.d("action: " + action);

        // A failure to start the download and a failure when it finishes both count against
        // START_ZIP_DOWNLOADING; any other action string writes nothing.
        if (action.equals(START_ZIP_DOWNLOADING) || action.equals(ON_DOWNLOAD_FINISHED)) {
            zipDidntDownload(application);
        } else if (action.equals(ON_ZIP_EXTRACTION_FINISHED)) {
            zipDidntExtract(application);
        } else if (action.equals(DELETE_UNZIPPED_FILES)) {
            extractedFilesWerentDeleted(application);
        }
    }

    public void setZipLength(long zipLength) {
        this.zipLength = zipLength;
    }
}
