/*
 * A single static helper that writes debug lines through Android's Log; ImageFetcher reports
 * failed loads and failed copies through it.
 */
package il.co.calrivia.utils.images_fetcher;

import android.util.Log;

/**
 * Debug log of the image loading, under the tag "ImageFetcher".
 */
public class ImageFetcherLogger {
    private static final String TAG = "ImageFetcher";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
