/*
 * Holds the callback interface ImageFetcher calls when a load ends; the class itself cannot be
 * created, as its only constructor is private.
 */
package il.co.calrivia.utils.images_fetcher;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Callback types of the image loading done by ImageFetcher.
 */
public final class ImageWorker {

    private ImageWorker() {
    }

    /**
     * Called on the main thread once a load ends; drawable is null when it failed. The flags tell
     * where the image came from.
     */
    public interface FetcherFinished {
        /**
         * ImageFetcher passes the requested url as obj. At most one flag is true, and all three
         * are false when the load failed.
         */
        void onDone(Object obj, ImageView imageView, Drawable drawable, boolean isFromMemory, boolean isFromDisk, boolean isFromNet);
    }
}
