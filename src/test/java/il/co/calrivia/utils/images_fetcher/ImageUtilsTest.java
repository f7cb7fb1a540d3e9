/*
 * Tests ImageUtils' loading calls against the app's media server. Each test starts the app, builds
 * tiny image views, starts asynchronous loads and then waits with runUntil until the views hold
 * drawables or a countdown is finished. startApp in the setup must run first, because the media
 * server address is read from the session's general declaration.
 */
package il.co.calrivia.utils.images_fetcher;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.utils.ImageDownloaderFinished;

import java.util.concurrent.TimeUnit;


import org.junit.Before;
import org.junit.Test;

/**
 * Images the backend stand-in serves under /media/: logo_android.png and anim.gif.
 */
public class ImageUtilsTest extends AppTestCase {
    private String mediaServer;

    @Before
    public void startTheApp() {
        startApp();
        mediaServer = app.getSessionData().getGeneralDeclarationResponse().getMediaServer();
    }

    private ImageView imageView() {
        ImageView view = new ImageView(app);
        // Fixed 4x4 layout params give the view a size without a layout pass, which Glide can take
        // as its target size.
        view.setLayoutParams(new ViewGroup.LayoutParams(4, 4));
        return view;
    }

    @Test
    public void loadImageAsksForTheAndroidImageAndLoadImageWithoutSuffixForTheUrlItself() {
        ImageUtils.getInstance(app);
        ImageView suffixed = imageView();
        ImageView plain = imageView();

        // The media folder holds logo_android.png, so a drawable here shows that loadImage asks
        // for the Android-named file, while loadImageWithoutSuffix is given that name directly.
        ImageUtils.loadImage(mediaServer + "/media/logo.png?ts=1700000000", suffixed);
        ImageUtils.loadImageWithoutSuffix(mediaServer + "/media/logo_android.png", plain);

        // Waits for both views together because the two loads may finish in either order.
        runUntil(() -> suffixed.getDrawable() != null && plain.getDrawable() != null);
    }

    @Test
    public void glideLoadsPathsFromTheMediaServerAndGifs() {
        ImageView image = imageView();
        // A one-slot array lets the lambda store the delivered GifDrawable, since captured locals
        // must be effectively final.
        GifDrawable[] gif = new GifDrawable[1];

        // A path starting with a slash is resolved against the media server by the Glide loader,
        // so no server prefix is added here.
        ImageUtils.loadImageWithGlide("/media/logo.png", image, true);
        ImageUtils.loadImageWithGlideAsGif(app, "/media/anim.gif", imageView(), resource -> gif[0] = resource);

        runUntil(() -> image.getDrawable() != null && gif[0] != null);
    }

    @Test
    public void glideCountsDownAnAbsoluteUrlAndAFailedLoadAndSkipsANullUrl() {
        // Counts two, one for the absolute-URL load and one for the failing missing.png load; the
        // null-URL call has no countdown to report to.
        ImageDownloaderFinished finished = new ImageDownloaderFinished(2);

        ImageUtils.loadImageWithGlide(null, imageView());
        ImageUtils.loadImageWithGlide(mediaServer + "/media/logo.png", imageView(), true, finished, 0);
        // missing.png is not on the server, so this load fails, yet it must still count down or
        // the wait never ends.
        ImageUtils.loadImageWithGlide("/media/missing.png", imageView(), finished, 0);

        runUntil(() -> await(finished));
    }

    private static boolean await(ImageDownloaderFinished finished) {
        try {
            // A zero wait only checks the current state, so runUntil can poll it without blocking.
            return finished.await(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
