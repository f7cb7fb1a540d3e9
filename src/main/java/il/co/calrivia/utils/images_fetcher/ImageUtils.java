/*
 * Loads remote images into ImageView widgets in one of two ways: a process-wide ImageFetcher with
 * its own memory and disk cache, or Glide. The fetcher path and the static Glide path prepare the
 * URL the same way. A leading "null" becomes the session's media server, the number after the last
 * "=" becomes a cache version, and "_android" can be put before the extension. Every fetcher load
 * goes through getImageFetcher, so getInstance must run first. Glide loads report completion
 * through an ImageDownloaderFinished countdown, and GIF loads hand the drawable to a caller
 * listener.
 */
package il.co.calrivia.utils.images_fetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.utils.FileUtils;
import il.co.calrivia.utils.ImageDownloaderFinished;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.utils.ScreenUtils;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class ImageUtils {
    private static final String IMAGE_CACHE_DIR = "inManageCache";
    /**
     * Built lazily by getInstance and shared by every fetcher load; it stays null until that first
     * call.
     */
    private static ImageFetcher mImageFetcher;

    /**
     * The cache parameters are added after the fetcher is built, and fade-in is turned on, so
     * later loads go through the cache and animate in.
     */
    private static void createImageFetcher(Context context)    {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.5f);
        mImageFetcher = new ImageFetcher(context, getLongest(context));
        mImageFetcher.addImageCache(cacheParams);
        mImageFetcher.setImageFadeIn(true);
    }
    /**
     * Get longest size for ImageFetcher constructor
     */
     static int getLongest(Context context)  {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        int max = (height > width) ? height : width;

        ImageFetcherLogger.d("width -> " + width + " height -> " + height);

        return max;
    }

    /**
     * The first call builds the fetcher from the application context. Later calls return that same
     * instance and ignore the argument.
     */
    public static ImageFetcher getInstance(BaseApplication baseApplication)   {
        if (mImageFetcher == null)  {
            LoggingHelper.d("imageFetcher is null");
            createImageFetcher(baseApplication);
        }
        return mImageFetcher;
    }

    /**
     * When the fetcher has not been built, this only records an exception through
     * FileUtils.saveException and still returns the field, so callers get null until getInstance
     * has run.
     */
    public static ImageFetcher getImageFetcher()    {
        if (mImageFetcher == null)  {
            try {
                throw new Exception("ImageFetcher not created please " +
                        "run getInstance(Activity activity," +
                        "String cacheDirName) on the first run.");
            } catch (Exception e) {
                FileUtils.saveException(e, LoggingHelper.getMethodName());
            }
        }
        return mImageFetcher;
    }

    /**
     * This default path passes through the private three-argument overload, which sets addAndroid
     * to true, so "_android" is put into the URL.
     */
    public static void loadImage(String url, ImageView imageView)    {
        loadImage(url, imageView, null);
    }

    /**
     * Same as loadImage but leaves the URL without the "_android" suffix.
     */
    public static void loadImageWithoutSuffix(String url, ImageView imageView) {
        loadImage(url, imageView, false, null);
    }

    private static void loadImage(String url, ImageView imageView, boolean addAndroid, ImageDownloaderFinished imageDownloaderFinished) {
        loadImage(url, imageView, addAndroid, imageDownloaderFinished, null);
    }

    /**
     * When the caller gives no callback, the default one is used, which rescales bitmaps that were
     * not served from memory.
     */
    private static void loadImage(String url, ImageView imageView, boolean addAndroid, ImageDownloaderFinished imageDownloaderFinished, ImageWorker.FetcherFinished fetcherFinished)    {
        if (fetcherFinished == null)    {
            fetcherFinished = getDefaultCallback();
        }

        if(url != null && isPrefixUrlNull(url) && BaseApplication.isAppInForeground(imageView.getContext())) {
            // Only the leading "null" is swapped for the media server. It only happens while the
            // app is in the foreground.
            url = StringUtils.replaceOnce(url, "null", BaseApplication.getApp().getSessionData().getGeneralDeclarationResponse().getMediaServer());
        }

        // This reads the timestamp before the suffix step. The value comes from the text after the
        // last "=", so a query such as "?v=12" gives 12.
        long lastModifiedDate = getLastModifiedFromString(url);

        if(addAndroid && url != null)  {
            String updatedUrl = StringUtils.substringBeforeLast(url, ".") + "_android." +   (StringUtils.substringAfterLast(url, "."));
            ImageFetcherLogger.d("updatedUrl = " + updatedUrl);
            updatedUrl = StringUtils.substringBeforeLast(updatedUrl, "?");
            loadImage(updatedUrl, imageView, fetcherFinished, null, lastModifiedDate, imageDownloaderFinished);
        } else
            loadImage(url, imageView, fetcherFinished, null, lastModifiedDate, imageDownloaderFinished);
    }

    private static void loadImage(String url, ImageView imageView, ImageDownloaderFinished imageDownloaderFinished)   {
        loadImage(url, imageView, true, imageDownloaderFinished);
    }

    /**
     * When the text after the last "=" is not a number, the result is 0 and the parse exception is
     * saved. This covers a URL with no "=", which gives an empty string, and a null URL.
     */
    private static long getLastModifiedFromString(String url)    {
        long lastModifiedDate;
        String milliseconds = StringUtils.substringAfterLast(url, "=");

        try {
            lastModifiedDate = Long.parseLong(milliseconds);
        } catch (Exception e)   {
            lastModifiedDate = 0;
            FileUtils.saveException(e, LoggingHelper.getMethodName());
        }

        return lastModifiedDate;
    }

    /**
     * The callers already check for null, so in practice this returns true only for a URL that is
     * empty or starts with the text "null".
     */
    private static boolean isPrefixUrlNull(String url)   {
        return url == null || url.isEmpty() || url.startsWith("null");
    }

    /**
     * None of the public overloads without an addAndroid argument add the "_android" suffix. A
     * placeholder of 0 means no placeholder.
     */
    public static void loadImageWithGlide (String url, ImageView imageView, int placeHolder) {
        loadImageWithGlide(url, imageView, null, placeHolder);
    }

    public static void loadImageWithGlide (String url, ImageView imageView) {
        loadImageWithGlide(url, imageView, null, 0);
    }

    public static void loadImageWithGlide (String url, ImageView imageView, ImageDownloaderFinished imageDownloaderFinished, int placeHolder) {
        loadImageWithGlide(url, imageView, false, imageDownloaderFinished, placeHolder);
    }

    public static void loadImageWithGlide (String url, ImageView imageView, boolean addAndroid) {
        loadImageWithGlide(url, imageView, addAndroid, null, null, 0);
    }

    public static void loadImageWithGlide (String url, ImageView imageView, boolean addAndroid, ImageDownloaderFinished imageDownloaderFinished, int placeHolder) {
        loadImageWithGlide(url, imageView, addAndroid, imageDownloaderFinished, null, placeHolder);
    }

    /**
     * This prepares the URL like the fetcher path. Here the "_android" version keeps its query
     * string, because only the fetcher path cuts the URL at the last "?".
     */
    public static void loadImageWithGlide(String url, ImageView imageView, boolean addAndroid, ImageDownloaderFinished imageDownloaderFinished, ImageWorker.FetcherFinished fetcherFinished, int placeHolder) {
        if(url != null && isPrefixUrlNull(url) && BaseApplication.isAppInForeground(imageView.getContext()))  {
            url = StringUtils.replaceOnce(url, "null", BaseApplication.getApp().getSessionData().getGeneralDeclarationResponse().getMediaServer());
        }

        long lastModifiedDate = getLastModifiedFromString(url);

        if(addAndroid && url != null)  {
            String updatedUrl = StringUtils.substringBeforeLast(url, ".") + "_android." +   (StringUtils.substringAfterLast(url, "."));
            loadImageWithGlide(updatedUrl, imageView, lastModifiedDate, imageDownloaderFinished, placeHolder);
        } else
            loadImageWithGlide(url, imageView, lastModifiedDate, imageDownloaderFinished, placeHolder);
    }

    private static void loadImageWithGlide (String url, ImageView imageView, long lastModified, ImageDownloaderFinished imageDownloaderFinished, int placeHolder) {
        // A null or empty URL or a null view ends the call with no load and no countdown.
        if (url != null && !url.isEmpty() && imageView != null) {
            // SIZE_ORIGINAL loads the image at full size. The MediaStoreSignature built from
            // lastModified puts the timestamp into Glide's cache key, so a new timestamp misses
            // both caches and the image is fetched again.
            RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new MediaStoreSignature("UTF-8", lastModified, 1));
            if (placeHolder != 0) requestOptions.placeholder(placeHolder);

            // contains("http") already matches https urls. Only urls without it get the media
            // server prefix. Both loads count down when they end, also when they fail.
            RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (imageDownloaderFinished != null)
                        imageDownloaderFinished.countDown();
                    // Returning false lets Glide go on with its usual handling, such as showing
                    // the error or placeholder drawable.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (imageDownloaderFinished != null)
                        imageDownloaderFinished.countDown();
                    // Returning false lets Glide set the drawable on the ImageView as usual.
                    return false;
                }
            };
            if (!(url.contains("http") || url.contains("https"))) {
                String mediaServer = BaseApplication.getApp().getSessionData().getGeneralDeclarationResponse().getMediaServer();
                Glide.with(imageView.getContext())
                        .load(mediaServer + url)
                        .listener(listener)
                        .apply(requestOptions)
                        .into(imageView);
            } else {
                Glide.with(imageView.getContext())
                        .load(url)
                        .listener(listener)
                        .apply(requestOptions)
                        .into(imageView);
            }
        }
    }

    public static void loadImageWithGlideAsGif(Context context, String url, ImageView imageView, OnResourceReadyListener onResourceReadyListener) {
        loadImageWithGlideAsGif(context, url, imageView, false, onResourceReadyListener);
    }

    /**
     * Unlike the static Glide path, this neither swaps a leading "null" nor reads a timestamp from
     * the URL.
     */
    public static void loadImageWithGlideAsGif(Context context, String url, ImageView imageView, boolean addAndroid, OnResourceReadyListener onResourceReadyListener) {
        String updatedUrl = url;
        if (addAndroid && url != null) {
            updatedUrl = StringUtils.substringBeforeLast(url, ".") + "_android." + (StringUtils.substringAfterLast(url, "."));
        }

        String mediaServer = "";
        // requireNonNull throws a NullPointerException for a null URL. The media server check
        // looks at the original URL, while the load below uses the one with the suffix.
        if(!(Objects.requireNonNull(url).contains("http") || url.contains("https"))) {
            mediaServer = BaseApplication.getApp().getSessionData().getGeneralDeclarationResponse().getMediaServer();
        }

        // dontTransform keeps the GIF frames as decoded. skipMemoryCache means each call decodes
        // the GIF again instead of reusing it from memory.
        Glide.with(context)
                .asGif()
                .load(mediaServer + updatedUrl)
                .apply(new RequestOptions().dontTransform().skipMemoryCache(true))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (onResourceReadyListener != null) {
                            onResourceReadyListener.onResourceReady(resource);
                        }
                        // Returning true tells Glide the listener handled the result, so Glide
                        // does not place the GIF in the ImageView itself; the caller's listener
                        // must display it.
                        return true;
                    }
                }).into(imageView);
    }

    private static void loadImage(String url, ImageView imageView, ImageWorker.FetcherFinished fetcherFinished, View secondaryView, long lastModifiedDate, ImageDownloaderFinished imageDownloaderFinished)  {
        getImageFetcher().loadImage(url, imageView, fetcherFinished, secondaryView, lastModifiedDate, imageDownloaderFinished);
    }

    /**
     * Only drawables not served from memory are rescaled, and the cast assumes the fetcher passes
     * a BitmapDrawable. Memory hits are left as the fetcher set them, and each result is logged
     * with its source.
     */
    private static ImageWorker.FetcherFinished getDefaultCallback()   {
        return new ImageWorker.FetcherFinished() {
            @Override
            public void onDone(Object obj, ImageView iv, Drawable dl, boolean isFromMemory, boolean isFromDisk, boolean isFromNet) {
                if (iv != null && dl != null) {
                    if (!isFromMemory) {
                        iv.setImageBitmap(resizeBitmap(((BitmapDrawable)dl).getBitmap()));
                    }
                }

                ImageFetcherLogger.d("url -> " + obj);
                ImageFetcherLogger.d("Image is From -> " + (isFromMemory ? "memory" : isFromDisk ? "disk" : isFromNet ? "net" : "unDefined"));
                ImageFetcherLogger.d("__________________________________________________________");
            }
        };
    }

    @SuppressWarnings("SameParameterValue")
    private static Bitmap resizeBitmap(Bitmap bm) {
        float screenDensity = ScreenUtils.getDeviceDpi(BaseApplication.getApp());
        float designDensity = 3;

        float sizeW = bm.getWidth();
        float sizeH = bm.getHeight();

        int newWidth = (int)(sizeW / designDensity * screenDensity);
        int newHeight = (int)(sizeH / designDensity * screenDensity);

        // A result of 0 in either dimension, as with very small sources on low densities, returns
        // the source bitmap unchanged.
        if (newWidth != 0 && newHeight != 0)  {
            Bitmap returnBm = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnBm);

            // The scale comes from the width alone and is applied to both axes. The translation
            // then centres the result vertically, which here only makes up for the rounding of
            // newHeight. With 200 by 133 from 300 by 200, the factor is about 0.667 and the shift
            // is about -0.17 pixels.
            float scaleFactor = newWidth / sizeW;
            Matrix matrix = new Matrix();
            matrix.postTranslate(0, (newHeight - (sizeH * scaleFactor)) / 2);
            // preScale after postTranslate makes the matrix scale each point first and then move
            // it.
            matrix.preScale(scaleFactor, scaleFactor);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            canvas.drawBitmap(bm, matrix, paint);
            return returnBm;
        } else    {
            return bm;
        }
    }

    /**
     * Receives the decoded GIF from loadImageWithGlideAsGif. Because that load's listener returns
     * true, this callback is where the GIF gets shown.
     */
    public interface OnResourceReadyListener {
        void onResourceReady(GifDrawable resource);
    }
}
