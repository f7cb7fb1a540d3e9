/*
 * Thin wrapper over a CountDownLatch: each finished download calls countDown, and a waiter blocks
 * in await until the count reaches zero or time runs out.
 */
package il.co.calrivia.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Counts finished image downloads, so a caller can wait until a number of images are loaded.
 */
public class ImageDownloaderFinished {
    private final CountDownLatch countDownLatch;

    public ImageDownloaderFinished(int count) {
        // A negative count throws IllegalArgumentException; a count of zero makes await return
        // true at once.
        countDownLatch = new CountDownLatch(count);
    }

    public void countDown() {
        countDownLatch.countDown();
    }

    /**
     * @return true when every image finished within the timeout
     */
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return countDownLatch.await(timeout, unit);
    }
}
