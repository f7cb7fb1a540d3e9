/*
 * Disk cache of images keyed by URL. put creates the folder and streams a source file into a name
 * derived from the URL, and get returns that file only if it exists. ImageCacheParams fixes the
 * folder under the app's cache directory and turns a memory percentage into a Glide
 * MemoryCategory; the cache itself only reads the folder from it.
 */
package il.co.calrivia.utils.images_fetcher;

import android.content.Context;

import com.bumptech.glide.MemoryCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Folder of image files stored ahead of use (e.g. from the media zip), one file per URL. Memory
 * caching is Glide's.
 */
public class ImageCache {
    private final File directory;

    ImageCache(ImageCacheParams params) {
        directory = params.directory;
    }

    /**
     * @return the stored file of this URL, or null when there is none
     */
    File get(String url) {
        File file = getFile(url);
        // Uses isFile rather than exists, so a folder with the same name counts as missing.
        return file.isFile() ? file : null;
    }

    /**
     * Copies the file into the cache as the image of this URL.
     */
    void put(String url, File source) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(getFile(url))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private File getFile(String url) {
        // The name-based (MD5) UUID of the URL's UTF-8 bytes gives a fixed-length file name with
        // no path characters, the same every time for the same URL.
        return new File(directory, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    public static class ImageCacheParams {
        private final File directory;
        private float memCacheSizePercent = 0.25f;

        /**
         * The cache folder is dirName under the app's cache directory.
         */
        public ImageCacheParams(Context context, String dirName) {
            directory = new File(context.getCacheDir(), dirName);
        }

        /**
         * Share of the app's memory for images; 0.25 is Glide's normal memory cache, less makes it
         * smaller and more larger.
         */
        public void setMemCacheSizePercent(float memCacheSizePercent) {
            this.memCacheSizePercent = memCacheSizePercent;
        }

        MemoryCategory getMemoryCategory() {
            if (memCacheSizePercent < 0.25f) {
                return MemoryCategory.LOW;
            }
            // For example, 0.1 gives LOW, exactly 0.25 gives NORMAL, and 0.4 gives HIGH.
            return memCacheSizePercent > 0.25f ? MemoryCategory.HIGH : MemoryCategory.NORMAL;
        }
    }
}
