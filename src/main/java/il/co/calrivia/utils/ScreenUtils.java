/*
 * Converts between screen sizes, density and pixels, and sizes views and bitmaps to the screen.
 * The percent helpers read the default display size through the window service. The Activity
 * helpers read DisplayMetrics instead, and the dp helpers scale by densityDpi over 160. There are
 * two separate density mappings: one returns a folder-style name, and the other returns a numeric
 * scale factor.
 */
package il.co.calrivia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

public class ScreenUtils {
    public static final float HDPI = 1.5f;
    public static final float XHDPI = 2.0f;
    public static final int XXHDPI = 3;
    public static final int XXXHDPI = 4;

    /**
     * Scales the display height by a percentage and rounds. For example, a height of 1920 at 25
     * percent gives 480.
     */
    public static int getPercentOfScreenHeightInPixels(Context context,
                                                       int percent) {
        Point point = getScreenPoint(context);

        int height = point.y;
        float scaledHeight = height;
        scaledHeight = scaledHeight * (percent / 100.0f);

        return Math.round(scaledHeight);

    }

    private static Point getScreenPoint(Context context) {
        WindowManager windowManager = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        point.x = display.getWidth();
        point.y = display.getHeight();

        return point;
    }

    /**
     * Same rounding as the height variant. For example, a width of 1080 at 33 percent gives 356.4,
     * which rounds to 356.
     */
    public static int getPercentOfScreenWidthInPixels(Context context,
                                                      int percent) {
        // get the display size
        Point point = getScreenPoint(context);

        int width = point.x;
        float scaledWidth = width;
        scaledWidth = scaledWidth * (percent / 100.0f);

        return Math.round(scaledWidth);
    }

    /**
     * Buckets the density: up to 1.5 is hdpi, up to 2.5 is xhdpi, below 3.5 is xxhdpi, and
     * anything above is xxxhdpi. For example, 2.625 maps to xxhdpi, while getDeviceDpi maps the
     * same value to 2.0.
     */
    public static String getDeviceDpiAsString(Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        LoggingHelper.d("Scale: " + scale);

        if (scale <= HDPI) {
            return "hdpi";
        } else if (scale > HDPI && scale <= 2.5) {
            return "xhdpi";
        } else if (scale > 2.5 && scale < 3.5) {
            return "xxhdpi";
        } else {
            return "xxxhdpi";
        }
    }

    public static float getDeviceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    // Check device is tablet or phone
    @SuppressWarnings("unused")
    private static boolean isTablet(Context context) {
        // True only when the size bits contain the xlarge constant, so a large-size screen gives
        // false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * inJustDecodeBounds reads only the image's dimensions without allocating pixels. The view is
     * then set to full screen width, with its height scaled by the same ratio. For example, a
     * 720x400 image on a 1080 screen gives a ratio of 1.5 and a height of 600. The ImageView must
     * already have layout params.
     */
    public static float scaleImageViewTofitScrenWidth(Activity activity,
                                                      ImageView iv, int bgImg) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), bgImg, options);
        float mImageHeight = options.outHeight;
        float mImageWidth = options.outWidth;
        float screenWidth = getScreenWidthInPixels(activity);
        float ratio = screenWidth / mImageWidth;

        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.width = (int) (screenWidth);
        layoutParams.height = (int) (mImageHeight * ratio);
        iv.setLayoutParams(layoutParams);
        iv.invalidate();
        return ratio;
    }

    public static int getScreenWidthInPixels(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;
        LoggingHelper.d("screenWidth: " + screenWidth);

        return screenWidth;
    }

    public static int getScreenHeightInPixels(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        LoggingHelper.d("screenHeight: " + height);

        return height;
    }

    /**
     * The bitmap has the requested size regardless of the view's size, so anything drawn outside
     * it is clipped. ARGB_8888 uses four bytes per pixel.
     */
    public static Bitmap getBitmapFromView(View view, int width, int height) {
        // Define a bitmap of the given size
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            // has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            // does not have background drawable, then
            // draw a transparent background on the canvas
            canvas.drawColor(Color.TRANSPARENT);
        }
        // draw the view on the canvas
        view.draw(canvas);
        // return the bitmap
        return returnedBitmap;
    }

    /***
     * converts a size in screen pixels to DIPs
     */
    public static int convertPixelsToDp(Context context, float pxHeight) {
        // 160 dpi is the base density for the conversion
        int calculatedHeight = (int) (pxHeight / (context.getResources()
                .getDisplayMetrics().densityDpi / 160f));

        // Truncates toward zero. For example, at 480 dpi the factor is 3, so 301 px becomes 100
        // dp.
        return calculatedHeight;
    }

    /**
     * For example, 10 dp at 420 dpi gives 10 × 2.625 = 26.25, which truncates to 26 px.
     */
    public static int convertDpToPixel(Context context, float dp) {
        int px = (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
        return px;
    }

    /**
     * returns the scale factor of the multiplied images we are displaying
     */
    public static float getDeviceDpi(final Context context) {
        // Maps the density to the nearest supplied image scale: up to 1.5 gives 1.5, below 3 gives
        // 2, below 4 gives 3, and anything else gives 4.
        final float scale = context.getResources().getDisplayMetrics().density;
        LoggingHelper.d("Scale: " + scale);

        if (scale <= HDPI) {
            return HDPI;
        } else if (scale > HDPI && scale < XXHDPI){
            return XHDPI;
        } else if (scale >= XXHDPI && scale < XXXHDPI) {
            return XXHDPI;
        } else {
            return XXXHDPI;
        }
    }
}
