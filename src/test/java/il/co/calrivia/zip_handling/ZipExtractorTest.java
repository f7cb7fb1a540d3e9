package il.co.calrivia.zip_handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The media zip of the backend stand-in (android/media.json and android/logo.png), extracted by
 * the two extractors the media zip handler does not use.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    private File folder;

    @Before
    public void copyZip() throws IOException {
        folder = Files.createTempDirectory("zip").toFile();
        Files.copy(new File("stubs/backend/media/media.zip").toPath(), new File(folder, "media.zip").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    private void assertExtracted() throws IOException {
        assertEquals("{\"/logo.png\": \"1700000000\"}\n",
                new String(Files.readAllBytes(new File(folder, "android/media.json").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(folder, "android/logo.png").length() > 0);
    }

    @Test
    public void zipExtractorBckExtractsBehindItsProgressDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = new String[1];
        new ZipExtractorBck(activity).extractZip(folder.getPath(), "media.zip", new ZipExtractionListener() {
            @Override
            public void OnZipExtractionFinished(boolean isSuccessful, String newFolderPath) {
                result[0] = isSuccessful + " " + newFolderPath;
            }

            @Override
            public void OnProgressUpdate(int progress) {
            }
        }, true, "Extracting");

        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("true " + folder.getPath() + "/media", result[0]);
        assertExtracted();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void zipDecompressorExtractsIntoItsFolder() throws Exception {
        new ZipDecompressor(new File(folder, "media.zip").getPath(), folder.getPath() + File.separator).unzip();

        assertExtracted();
    }
}
