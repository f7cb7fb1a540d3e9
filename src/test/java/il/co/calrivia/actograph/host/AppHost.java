/*
 * Runs the launcher StartUpActivity, waits for the activity it starts, and builds MainActivity
 * from that intent. It then waits until a fragment shows on the main screen. For each of the two
 * activities, show() prints the texts of the visible views and draws the window into a PNG. The
 * native graphics mode makes that drawing produce real pixels. screenCount numbers the saved
 * screens in the order they are reached.
 */
package il.co.calrivia.actograph.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.activities.MainActivity;
import il.co.calrivia.actograph.activities.StartUpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host runs the app from its manifest against the backend stand-in, from
 * the launcher activity until the main screen shows or the time limit passes, and prints and saves
 * (target/screens/) each screen it reaches. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestCase {
    /**
     * A relative path, resolved against the working directory of the run.
     */
    private final File screens = new File("target/screens");
    private int screenCount;

    @Test
    public void run() throws IOException {
        // The folder is created before any screen is written; an existing folder is left as it is.
        screens.mkdirs();
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        show(startUp);
        Intent[] main = new Intent[1];
        // The started activity is recorded asynchronously, so the test polls and keeps the intent
        // in the one-element array.
        runUntil(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        // The main screen is saved only once a fragment is showing, not right after setup.
        runUntil(() -> showing(mainActivity) != null);
        show(mainActivity);
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // The counter goes first, so names sort by order of arrival, for example
        // "1-StartUpActivity" and then "2-MainActivity".
        String name = ++screenCount + "-" + activity.getClass().getSimpleName();
        System.out.println("screen " + name + ": " + texts);

        // The bitmap takes the decor view's laid-out size; a view with zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible ends the walk for its whole subtree, so texts inside a hidden
        // group are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Texts come in depth-first order, parents before their children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
