/*
 * Decides at start-up whether this app version still needs its media zip. If so, it resumes the
 * zip process at the first step (download, extract, delete extracted files) whose stored attempt
 * count allows another try. Each step is run by a MediaZipHandler built for that run, and its
 * ZipProcess onDone callback ends in writeExtractionResultToDisk. On success that stores the
 * version name, so the check fails on later launches of the same version. On failure it raises the
 * failed step's count and marks earlier steps completed, so the next launch resumes there. The
 * listener hears false when no step runs and true from onDone.
 */
package il.co.calrivia.zip_handling;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.intefraces.Callback;
import il.co.calrivia.managers.BaseStartUpManager;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;
import il.co.calrivia.utils.LoggingHelper;

public class ZipProccessHandler {

    /**
     * Passed only with isSuccess true, so markFailurePointInProcess never compares against it.
     */
    private static final String ALL_ACTIONS_COMPLETED_SUCCESSFULLY =
            "AllActionsCompletedSuccessfully";
    private BaseApplication baseApplication;
    private BaseStartUpManager.OnZipProccessListener onZipProccessListener;
    /**
     * Set by takeActionForUnfinishedProcess. The step methods and failure counters below read it,
     * so they need that call first.
     */
    private MediaZipHandler zipHandler;


    public ZipProccessHandler(BaseApplication baseApplication, BaseStartUpManager.OnZipProccessListener
            onZipProccessListener) {
        this.baseApplication = baseApplication;
        this.onZipProccessListener = onZipProccessListener;
    }


    public void handleMediaZipFile() {
        BaseGeneralDeclarationResponse response = baseApplication.getSessionData()
                .getGeneralDeclarationResponse();
        if (isDownloadNewMediaZipFile()) {
            takeActionForUnfinishedProcess(response);
        } else {
            if (onZipProccessListener != null) {
                onZipProccessListener.onZipProcessDone(false);
            }
        }
    }

    private boolean isDownloadNewMediaZipFile() {
        String appVersionStr = baseApplication.getAppVersionName();
        boolean didntFindAppVersionFile = false;
        // A stored version equal to FIRST_TIME_START_UP_APPLICATION forces the download whatever
        // the server response says.
        if (baseApplication.getAppVersionFromDisk() == MediaZipHandler.FIRST_TIME_START_UP_APPLICATION) {
            didntFindAppVersionFile = true;
        }
        // Reads the entry keyed by the current version name, which writeExtractionResultToDisk
        // fills with that same name on success. A mismatch triggers a download only when the
        // response also sets isZipMediaDownload.
        String previousVersionName = baseApplication.readFromDisk(BaseApplication.FILENAME,
                appVersionStr);
        if (didntFindAppVersionFile || (!appVersionStr.equals(previousVersionName) &&
                baseApplication.getSessionData().getGeneralDeclarationResponse().isZipMediaDownload
                        ())) {
            return true;
        }
        return false;
    }

    private void takeActionForUnfinishedProcess(BaseGeneralDeclarationResponse response) {
        zipHandler = getZipHandler(response);

        // All three counts are read before choosing, and the else-if order gives download
        // priority. While download can still retry, extract and delete wait even when their counts
        // also allow a try.
        boolean isRetryDownload = shouldActionRetry(zipHandler, MediaZipHandler.START_ZIP_DOWNLOADING);
        boolean isRetryExract = shouldActionRetry(zipHandler, MediaZipHandler.ON_ZIP_EXTRACTION_FINISHED);
        boolean isRetryDelete = shouldActionRetry(zipHandler, MediaZipHandler.DELETE_UNZIPPED_FILES);

        if (isRetryDownload) {
            LoggingHelper.d("downloading file");
            downloadFile();
        } else if (isRetryExract) {
            LoggingHelper.d("extracting zip");
            extractFile();
        } else if (isRetryDelete) {
            LoggingHelper.d("deleting extracted files");
            deleteFiles();

        } else if (!isRetryExract && !isRetryDownload && !isRetryDelete) {
            LoggingHelper.d("finishing process");
            // This is reached when every step count is -1 or at least 10. No step runs, so the
            // listener hears false, as when no new zip is needed.
            markProcessComplete(zipHandler);
            if (onZipProccessListener != null) {
                onZipProccessListener.onZipProcessDone(false);
            }
        } else {
            LoggingHelper.d("no action, shouldnt get here");
        }
    }

    /**
     * Example: a stored count of 3 returns true when 3 is below MAX_RETRY_ATTEMPTS_FOR_ACTION. A
     * count equal to ACTION_COMPLETED_SUCCESSFULLY returns false whatever the limit.
     */
    private boolean shouldActionRetry(MediaZipHandler zipHandler, String method) {
        int retryCount = zipHandler.getActionCount(baseApplication, method);
        LoggingHelper.d("retryCount = " + retryCount);
        if (retryCount < MediaZipHandler.MAX_RETRY_ATTEMPTS_FOR_ACTION && retryCount != MediaZipHandler.ACTION_COMPLETED_SUCCESSFULLY) {
            return true;
        } else {
            return false;
        }
    }

    private void markProcessComplete(MediaZipHandler zipHandler) {
        LoggingHelper.entering();
        writeExtractionResultToDisk(true, ALL_ACTIONS_COMPLETED_SUCCESSFULLY);
    }

    /**
     * Declared protected, so a subclass can change how outcomes are stored. On failure, result is
     * matched against step names to choose which counter to raise.
     */
    protected void writeExtractionResultToDisk(boolean isSuccess, String result) {
        if (isSuccess) {
            baseApplication.writeToDisk(BaseApplication.FILENAME,
                    MediaZipHandler.ZIP_EXTRACTED_IN_PAST, "true");
            // this version's media is done: a later launch of the same version downloads no zip
            String appVersionName = baseApplication.getAppVersionName();
            baseApplication.writeToDisk(BaseApplication.FILENAME, appVersionName, appVersionName);
        } else {
            baseApplication.writeToDisk(BaseApplication.FILENAME,
                    MediaZipHandler.ZIP_EXTRACTED_IN_PAST, "false");

            markFailurePointInProcess(result);
        }

    }

    private void markFailurePointInProcess(String result) {
        LoggingHelper.d("action: " + result);
        // A failed download and a failure reported as ON_DOWNLOAD_FINISHED both count against the
        // download step. A result matching no step changes only the ZIP_EXTRACTED_IN_PAST flag
        // already written.
        if (result.equals(MediaZipHandler.START_ZIP_DOWNLOADING) ||
                result.equals(MediaZipHandler.ON_DOWNLOAD_FINISHED)
                ) {
            zipDidntDownload();
        } else if (result.equals(MediaZipHandler.ON_ZIP_EXTRACTION_FINISHED)) {
            zipDidntExtract();

        } else if (result.equals(MediaZipHandler.DELETE_UNZIPPED_FILES)) {
            extractedFilesWerentDeleted();
        }
    }


    /**
     * Besides raising the delete count, this marks extraction and download completed, so the next
     * launch's checks go straight to deleting.
     */
    private void extractedFilesWerentDeleted() {
        LoggingHelper.entering();
        String fileDeletionCount = zipHandler.incrementPreviousValue(baseApplication,
                MediaZipHandler.DELETE_UNZIPPED_FILES);
        baseApplication.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.DELETE_UNZIPPED_FILES,
                fileDeletionCount);
        baseApplication.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.ON_ZIP_EXTRACTION_FINISHED,
                String.valueOf(MediaZipHandler.ACTION_COMPLETED_SUCCESSFULLY));
        baseApplication.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.START_ZIP_DOWNLOADING,
                String.valueOf(MediaZipHandler.ACTION_COMPLETED_SUCCESSFULLY));
    }

    /**
     * Marks download completed so the next launch resumes at extraction instead of downloading
     * again.
     */
    private void zipDidntExtract() {
        LoggingHelper.entering();
        String extractCount = zipHandler.incrementPreviousValue(baseApplication,
                MediaZipHandler.ON_ZIP_EXTRACTION_FINISHED);
        baseApplication.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.ON_ZIP_EXTRACTION_FINISHED,
                extractCount);
        baseApplication.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.START_ZIP_DOWNLOADING,
                String.valueOf(MediaZipHandler.ACTION_COMPLETED_SUCCESSFULLY));
    }

    /**
     * Only the download count changes; the other counts keep their stored values.
     */
    private void zipDidntDownload() {
        LoggingHelper.entering();
        String downaloadCount = zipHandler.incrementPreviousValue(baseApplication,
                MediaZipHandler.START_ZIP_DOWNLOADING);
        baseApplication.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.START_ZIP_DOWNLOADING,
                downaloadCount);
    }

    private void downloadFile() {
        BaseGeneralDeclarationResponse response = baseApplication.getSessionData()
                .getGeneralDeclarationResponse();
        zipHandler.setZipLength(response.getZipFileLength());
        zipHandler.startZipDownloading();
    }

    private void extractFile() {
        String extractFilePath = zipHandler.getMediaZipFileDestinationFolder();
        zipHandler.startExtracting(true, extractFilePath);
    }

    private void deleteFiles() {
        LoggingHelper.entering();
        // The callback's result is cast to Boolean. True finishes through
        // finishedDownloadingAndAddingToCache, and false reports DELETE_UNZIPPED_FILES as the
        // failed step through zipHandlingAborted.
        zipHandler.deleteUnzippedFiles(new Callback() {
            @Override
            public void onFinish(Object result) {
                boolean isFinishedSuccessfully = (Boolean) result;
                if (isFinishedSuccessfully) {
                    zipHandler.finishedDownloadingAndAddingToCache();
                } else {
                    zipHandler.zipHandlingAborted(MediaZipHandler.DELETE_UNZIPPED_FILES);
                }
            }
        });
    }

    /**
     * Builds a fresh handler on each call from the response's media server, zip path and length,
     * wired to this class's ZipProcess callback.
     */
    private MediaZipHandler getZipHandler(BaseGeneralDeclarationResponse response) {
        MediaZipHandler mediaZipHandler = new MediaZipHandler(baseApplication, response
                .getMediaServer(), response.getZipFilePath(),
                getZipProcessCallback());
        mediaZipHandler.setZipLength(response.getZipFileLength());
        return mediaZipHandler;
    }

    private MediaZipHandler.ZipProcess getZipProcessCallback() {
        return new MediaZipHandler.ZipProcess() {
            @Override
            public void onProgressUpdate(int percentage) {
                LoggingHelper.d("onProgressUpdate" + percentage);
                if (onZipProccessListener != null) {
                    onZipProccessListener.onZipProcessUpdate(percentage);
                }
            }

            @Override
            public void onDone(boolean isSuccess, String result) {
                LoggingHelper.d("onDone" + result);
                // Records the outcome first, then tells the listener true whatever isSuccess is,
                // so success or failure is kept only on disk.
                writeExtractionResultToDisk(isSuccess, result);

                if (onZipProccessListener != null) {
                    onZipProccessListener.onZipProcessDone(true);
                }
            }
        };
    }

}
