/*
 * Tests two zip extractors on a copy of the media zip kept with the local backend files. Each test
 * copies the zip into a fresh temporary folder, runs an extractor there and checks
 * android/media.json and android/logo.png on disk. ZipExtractorBck is driven through a Robolectric
 * activity, so its progress dialog can be cancelled through the shadow's cancel listener; the main
 * looper is then idled in a polling loop until its listener reports. ZipDecompressor runs
 * synchronously and reports through the boolean from unzip, including for a zip with no folder
 * entries and for a missing zip.
 */
package il.co.calrivia.zip_handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The media zip of the backend stand-in (android/media.json and android/logo.png), extracted by
 * the two extractors the media zip handler does not use.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    private File folder;

    @Before
    public void copyZip() throws IOException {
        // A new temporary folder per test keeps files extracted by one test from passing another
        // test's checks.
        folder = Files.createTempDirectory("zip").toFile();
        // The zip is copied so extraction writes beside the copy and never into the source tree.
        Files.copy(new File("stubs/backend/media/media.zip").toPath(), new File(folder, "media.zip").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    private void assertExtracted() throws IOException {
        // media.json must match exactly, trailing newline included, so any altered or truncated
        // extraction fails here.
        assertEquals("{\"/logo.png\": \"1700000000\"}\n",
                new String(Files.readAllBytes(new File(folder, "android/media.json").toPath()), StandardCharsets.UTF_8));
        // The image bytes are not compared; only a nonzero length is required.
        assertTrue(new File(folder, "android/logo.png").length() > 0);
    }

    /** Runs ZipExtractorBck on the zip, cancelling its dialog at once when asked, and gives its result. */
    private String extractBehindDialog(boolean cancel) throws InterruptedException {
        // setup takes the activity through create, start and resume, so the extractor has a live
        // activity to show its dialog on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = new String[1];
        new ZipExtractorBck(activity).extractZip(folder.getPath(), "media.zip", new ZipExtractionListener() {
            @Override
            public void OnZipExtractionFinished(boolean isSuccessful, String newFolderPath) {
                // For example, a success into the media folder gives "true <folder>/media", and a
                // cancel gives "false null".
                result[0] = isSuccessful + " " + newFolderPath;
            }

            @Override
            public void OnProgressUpdate(int progress) {
            }
        }, true, "Extracting");
        if (cancel) {
            // what the dialog calls when the user cancels it
            shadowOf(ShadowDialog.getLatestDialog()).getOnCancelListener().onCancel(ShadowDialog.getLatestDialog());
        }

        // A ten-second ceiling: a listener that never reports makes this return null so the
        // assertion fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs whatever the extractor has posted to it, such as its
            // listener call; the short sleep leaves room for work on other threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result[0];
    }

    @Test
    public void zipExtractorBckExtractsBehindItsProgressDialog() throws Exception {
        // The listener reports a media folder inside the temporary folder as the new path.
        assertEquals("true " + folder.getPath() + "/media", extractBehindDialog(false));
        assertExtracted();
        // The latest dialog must be the extractor's ProgressDialog, and it must be dismissed once
        // extraction has finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void zipExtractorBckCancelledByTheUserReportsFailureAndLetsGoOfTheWakeLock() throws Exception {
        // A cancel reports failure with a null path, and the wake lock must no longer be held
        // afterwards.
        assertEquals("false null", extractBehindDialog(true));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void zipDecompressorExtractsIntoItsFolder() throws Exception {
        // The target is the zip's own folder, given with a trailing separator; unzip returns true
        // on success.
        assertTrue(new ZipDecompressor(new File(folder, "media.zip").getPath(), folder.getPath() + File.separator).unzip());

        assertExtracted();
    }

    @Test
    public void zipDecompressorMakesParentFoldersTheZipListsNotAndReportsAMissingZip() throws Exception {
        // The zip holds one nested entry and no entry for its android folder, so unzip has to
        // create that parent itself.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "flat.zip")))) {
            zip.putNextEntry(new ZipEntry("android/media.json"));
            zip.write("{\"/logo.png\": \"1700000000\"}\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new ZipDecompressor(new File(folder, "flat.zip").getPath(), folder.getPath() + File.separator).unzip());
        assertTrue(new File(folder, "android/media.json").length() > 0);

        // A zip path that does not exist gives false rather than an exception.
        assertFalse(new ZipDecompressor(new File(folder, "missing.zip").getPath(), folder.getPath() + File.separator).unzip());
    }
}
