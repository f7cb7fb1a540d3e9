/*
 * A click throttle for text spans. Each instance keeps its own last click time, so one span
 * wrapped twice gets two independent throttles.
 */
package il.co.calrivia.widgets;

import android.os.SystemClock;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Passes clicks and looks on to another span, ignoring a click that follows the last one within
 * DELAY_MILLIS (a double tap).
 */
public class DelayClick extends ClickableSpan {
    private static final long DELAY_MILLIS = 1000;
    private final ClickableSpan clickableSpan;
    /**
     * Starting one delay below zero lets the first click through, even when elapsedRealtime is
     * still small just after boot.
     */
    private long lastClickTime = -DELAY_MILLIS;

    public DelayClick(ClickableSpan clickableSpan) {
        this.clickableSpan = clickableSpan;
    }

    @Override
    public void onClick(View widget) {
        // elapsedRealtime keeps counting during sleep and is not moved by changes to the wall
        // clock.
        long now = SystemClock.elapsedRealtime();
        // A blocked click does not move lastClickTime. Taps at 0, 600 and 1100 ms pass at 0 and
        // 1100 only.
        if (now - lastClickTime >= DELAY_MILLIS) {
            lastClickTime = now;
            clickableSpan.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        clickableSpan.updateDrawState(textPaint);
    }
}
