/*
 * Drives the app's media zip handling from end to end: the handler downloads the zip named in the
 * general declaration, extracts it, caches its images and deletes the extracted files, then
 * reports once to a listener. The app keeps each step's count under BaseApplication.FILENAME,
 * keyed by the MediaZipHandler step names. The tests read these keys and overwrite them to imitate
 * earlier launches. Each test must start the app before handleMediaZipFile, and the second test
 * swaps the declared zip path for one the server does not have.
 */
package il.co.calrivia.zip_handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;


import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.managers.BaseStartUpManager;
import il.co.calrivia.utils.images_fetcher.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ZipProccessHandlerTest extends AppTestCase {
    /**
     * Null until the listener fires, so runUntil can tell a pending run from one that reported
     * false.
     */
    private Boolean done;

    private void handleMediaZipFile() {
        // Reset before every run; otherwise the previous run's result would end the wait at once.
        done = null;
        new ZipProccessHandler(app, new BaseStartUpManager.OnZipProccessListener() {
            @Override
            public void onZipProcessDone(boolean isSuccess) {
                done = isSuccess;
            }

            @Override
            public void onZipProcessUpdate(int type) {
            }
        }).handleMediaZipFile();
        // Waits for onZipProcessDone, so counts read afterwards belong to the finished run.
        runUntil(() -> done != null);
    }

    private String count(String step) {
        // Counts come back as strings, for example "1" after one failed download.
        return app.readFromDisk(BaseApplication.FILENAME, step);
    }

    @Test
    public void declaredZipIsDownloadedExtractedCachedAndDeleted() {
        startApp();

        handleMediaZipFile();

        assertTrue(done);
        // The completed flag is kept as the string "true".
        assertEquals("true", count(MediaZipHandler.ZIP_EXTRACTED_IN_PAST));
        // The extracted folder must have been deleted after a successful run.
        assertFalse(new File(app.getExternalFilesDir(null), "extractedZipFileContent").exists());
        // media.json names /logo.png, which only the cache has: the backend serves no such path
        ImageView view = new ImageView(app);
        ImageUtils.loadImageWithoutSuffix(app.getSessionData().getGeneralDeclarationResponse().getMediaServer() + "/logo.png", view);
        runUntil(() -> view.getDrawable() != null);
        // this version's media is done
        handleMediaZipFile();
        // The second run for the same version has nothing left to do and reports false.
        assertFalse(done);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failedStepsAreCountedRetriedOnLaterLaunchesAndGivenUpAtTen() {
        // The declaration map is edited in place inside the backend settings, so the next startApp
        // receives the missing zip path.
        Map<String, Object> declaration = (Map<String, Object>) backend.settings().get("generalDeclaration");
        Object mediaFile = declaration.get("media_file");
        // A copy is changed so the original media_file map stays intact for restoring.
        Map<String, Object> missing = new HashMap<>((Map<String, Object>) mediaFile);
        missing.put("path", "/media/missing.zip");
        declaration.put("media_file", missing);
        try {
            startApp();
        } finally {
            // Restored in finally so later tests get the real zip path even if startApp throws;
            // this app already holds the declaration it received.
            declaration.put("media_file", mediaFile);
        }

        handleMediaZipFile();
        // Each failed download adds one: 1 after the first run, 2 after the second.
        assertEquals("1", count(MediaZipHandler.START_ZIP_DOWNLOADING));
        handleMediaZipFile();
        assertEquals("2", count(MediaZipHandler.START_ZIP_DOWNLOADING));

        // after ten failed downloads the next launch goes on to extraction, which has no zip
        app.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.START_ZIP_DOWNLOADING, "10");
        handleMediaZipFile();
        assertEquals("1", count(MediaZipHandler.ON_ZIP_EXTRACTION_FINISHED));
        // Moving past downloading sets its count to -1, and the failed extraction begins its own
        // count at 1.
        assertEquals("-1", count(MediaZipHandler.START_ZIP_DOWNLOADING));

        // with every step given up the process is marked complete, and the listener still hears of it
        app.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.ON_ZIP_EXTRACTION_FINISHED, "10");
        // Setting both remaining steps to 10 marks them as given up too.
        app.writeToDisk(BaseApplication.FILENAME, MediaZipHandler.DELETE_UNZIPPED_FILES, "10");
        handleMediaZipFile();
        assertFalse(done);
        assertEquals("true", count(MediaZipHandler.ZIP_EXTRACTED_IN_PAST));
    }
}
