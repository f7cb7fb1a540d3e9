/*
 * Loads images into ImageViews with Glide and lets files already on the device take the place of
 * their URLs. A caller queues url/file pairs with addImageToCacheQueue, which also records each
 * url's timestamp, and addImagesFromQueueToCache2 then drains that queue into the ImageCache on a
 * worker thread. loadImage asks the cache for the url's file and falls back to the recorded
 * timestamp when it gets 0. It then builds one Glide request whose listener reports the result and
 * its source through onLoadDone. addImageCache must run before a drain, since the drain writes
 * into imageCache.
 */
package il.co.calrivia.utils.images_fetcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import il.co.calrivia.utils.ImageDownloaderFinished;
import il.co.calrivia.zip_handling.InsertToCacheListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Loads images into views through Glide, no larger than the screen's longest side. An image whose
 * file was put into the ImageCache (addImageToCacheQueue, then addImagesFromQueueToCache2) is
 * loaded from that file instead of the network. The timestamp of an image is its Glide signature,
 * so a new timestamp loads it again.
 */
public class ImageFetcher {
    private final Context context;
    private final int longestSide;
    /**
     * Carries the progress callbacks from the worker thread to the main thread, where they run in
     * the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each entry is a {url, filePath} pair. Pairs are added on the caller's thread and polled on a
     * worker thread, hence the concurrent queue; poll hands each pair to only one drain, even when
     * two drains run at once.
     */
    private final Queue<String[]> cacheQueue = new ConcurrentLinkedQueue<>();
    /**
     * Last known timestamp per url, used when loadImage gets 0. A ConcurrentHashMap rejects null
     * keys and values, so neither the url nor the timestamp may be null.
     */
    private final Map<String, Long> timeStamps = new ConcurrentHashMap<>();
    /**
     * Null until addImageCache; while it is null, loadImage always loads from the url.
     */
    private ImageCache imageCache;
    /**
     * Read each time a request is built, so a change affects only later loads.
     */
    private boolean imageFadeIn;
    private InsertToCacheListener imageAddingCallback;

    public ImageFetcher(Context context, int longestSide) {
        // The application context is kept so the fetcher never holds on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        this.longestSide = longestSide;
    }

    /**
     * Replaces any earlier cache. The memory category is set on the process-wide Glide instance,
     * so it applies to every Glide request in the app.
     */
    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
        Glide.get(context).setMemoryCategory(cacheParams.getMemoryCategory());
    }

    public void setImageFadeIn(boolean imageFadeIn) {
        this.imageFadeIn = imageFadeIn;
    }

    /**
     * Calls fetcherFinished and counts imageDownloaderFinished down when the load ends, also when
     * it fails. secondaryView is not used: no caller passes one.
     */
    public void loadImage(String url, ImageView imageView, ImageWorker.FetcherFinished fetcherFinished, View secondaryView, long lastModified, ImageDownloaderFinished imageDownloaderFinished) {
        // 0 means no timestamp was given, and the one recorded for the url is used. Example: after
        // addImageToCacheQueue(u, f, 42L), loadImage(u, ..., 0, ...) signs the request with 42,
        // and a later call with 43 misses Glide's caches and loads the image again.
        if (lastModified == 0 && url != null && timeStamps.containsKey(url)) {
            lastModified = timeStamps.get(url);
        }
        // A null url or a missing cache skips the lookup; when the cache gives no file, Glide
        // loads the url itself.
        File cachedFile = url != null && imageCache != null ? imageCache.get(url) : null;
        RequestBuilder<Drawable> request = cachedFile != null
                ? Glide.with(imageView).load(cachedFile) : Glide.with(imageView).load(url);
        // override with one size bounds both width and height by longestSide, and CENTER_INSIDE
        // fits the decoded image inside that square without enlarging it. With longestSide 1080, a
        // 4000x3000 picture comes out at about 1080x810. dontTransform leaves display scaling to
        // the ImageView.
        request = request.signature(new ObjectKey(lastModified))
                .override(longestSide)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .dontTransform()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ImageFetcherLogger.d("failed " + url + ": " + e);
                        // A failure is still reported, with a null drawable and no source, so a
                        // waiting ImageDownloaderFinished is still counted down.
                        onLoadDone(url, imageView, null, null, fetcherFinished, imageDownloaderFinished);
                        // false lets Glide go on to show any error drawable on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // posted, so the callback runs after Glide has set the drawable
                        imageView.post(() -> onLoadDone(url, imageView, resource, dataSource, fetcherFinished, imageDownloaderFinished));
                        // false lets Glide set the drawable on the view itself.
                        return false;
                    }
                });
        if (imageFadeIn) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        // into starts the load for this view; Glide clears any earlier request on the same view.
        request.into(imageView);
    }

    /**
     * Maps Glide's DataSource onto the three flags: MEMORY_CACHE means memory, REMOTE means
     * network, and any other source counts as disk, including Glide's disk caches and the local
     * file from ImageCache. A failure passes a null source, so all three flags are false.
     */
    private void onLoadDone(String url, ImageView imageView, Drawable drawable, DataSource dataSource, ImageWorker.FetcherFinished fetcherFinished, ImageDownloaderFinished imageDownloaderFinished) {
        if (fetcherFinished != null) {
            boolean fromMemory = dataSource == DataSource.MEMORY_CACHE;
            boolean fromNet = dataSource == DataSource.REMOTE;
            boolean fromDisk = dataSource != null && !fromMemory && !fromNet;
            fetcherFinished.onDone(url, imageView, drawable, fromMemory, fromDisk, fromNet);
        }
        if (imageDownloaderFinished != null) {
            imageDownloaderFinished.countDown();
        }
    }

    /**
     * Only queues the pair; nothing is copied until addImagesFromQueueToCache2 runs. The timestamp
     * is recorded at once, so loads given 0 use it even before the file is cached.
     */
    public void addImageToCacheQueue(String url, String filePath, Long timestamp) {
        cacheQueue.add(new String[]{url, filePath});
        timeStamps.put(url, timestamp);
    }

    /**
     * Merges into the recorded timestamps; urls missing from the given map keep their entries.
     */
    public void setTimeStamps(HashMap<String, Long> timeStamps) {
        this.timeStamps.putAll(timeStamps);
    }

    public void setImageAddingCallback(InsertToCacheListener imageAddingCallback) {
        this.imageAddingCallback = imageAddingCallback;
    }

    /**
     * Copies the queued files into the cache on a background thread. The callback gets the number
     * of images still left after each one, then onInsertionFinished, on the main thread.
     */
    public void addImagesFromQueueToCache2() {
        // The callback is read once here, so setting another one during a drain affects only later
        // drains.
        final InsertToCacheListener callback = imageAddingCallback;
        new Thread(() -> {
            String[] image;
            // Runs until poll finds the queue empty, so pairs added during the drain are taken by
            // this same run.
            while ((image = cacheQueue.poll()) != null) {
                try {
                    // A failed copy is logged and skipped; it still counts toward progress, and
                    // the drain goes on.
                    imageCache.put(image[0], new File(image[1]));
                } catch (IOException e) {
                    ImageFetcherLogger.d("not cached " + image[0] + ": " + e);
                }
                // Read after each put. With three pairs queued and none added meanwhile, the
                // callback gets 2, 1, 0 and then onInsertionFinished.
                final int left = cacheQueue.size();
                if (callback != null) {
                    mainHandler.post(() -> callback.onProgressUpdate(left));
                }
            }
            // Posted after every progress update on the same handler, so onInsertionFinished
            // always arrives last.
            if (callback != null) {
                mainHandler.post(callback::onInsertionFinished);
            }
        }).start();
    }
}
