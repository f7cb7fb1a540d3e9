/*
 * Checks how SafeLinkMovementMethod handles tapped links in a TextView. A link with the app's
 * scheme goes to the given deep-link manager, any other link opens itself as a started activity,
 * and every tap runs the tap callback. tapLink builds a TextView with one URLSpan over all of its
 * text, lays it out, and sends a down and an up touch at a point inside the text.
 */
package il.co.calrivia.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import il.co.calrivia.R;
import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.managers.BaseDeepLinkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SafeLinkMovementMethodTest extends AppTestCase {
    private final List<String> deepLinks = new ArrayList<>();
    private int linkTaps;

    /**
     * Records each deep link it gets and returns true, reporting it as handled.
     */
    private class DeepLinks extends BaseDeepLinkManager {
        DeepLinks() {
            super(app);
        }

        @Override
        public boolean handlerDeepLink(String deepLinkUrl, Bundle intent) {
            deepLinks.add(deepLinkUrl);
            return true;
        }
    }

    private void tapLink(Activity activity, String url) {
        SpannableString text = new SpannableString(url);
        text.setSpan(new URLSpan(url), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(activity);
        view.setText(text);
        view.setMovementMethod(SafeLinkMovementMethod.getInstance(new DeepLinks(), () -> linkTaps++));
        // Measuring and laying out give the TextView a Layout, which is needed to find the
        // character under the touch.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The point (2,2) falls on the first character, inside the span. The up event 10 ms later
        // completes the tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    @Test
    public void deepLinksGoToTheDeepLinkManagerAndOtherLinksOpenThemselves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String deepLink = app.getString(R.string.scheme) + "?page=3";
        String webLink = app.getString(R.string.base_url_live) + "/pages/qa";

        tapLink(activity, deepLink);
        tapLink(activity, webLink);

        // Only the deep link reached the manager. The web link started an activity from the
        // activity's context, with the link as its data.
        assertEquals(Collections.singletonList(deepLink), deepLinks);
        assertEquals(webLink, shadowOf(activity).getNextStartedActivity().getDataString());
        // Both taps ran the callback, whichever way their link went.
        assertEquals(2, linkTaps);
    }
}
