/*
 * Provides a LinkMovementMethod for TextViews that routes taps on URL spans either to a deep-link
 * manager or to the span's normal click, and adds a helper that makes a whole TextView open the
 * phone dialer. One shared instance holds the deep-link manager and a click listener. Every
 * getInstance call overwrites both, so the last caller's values apply to every TextView using it.
 */
package il.co.calrivia.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import il.co.calrivia.managers.BaseDeepLinkManager;

public class SafeLinkMovementMethod extends LinkMovementMethod {
    private static SafeLinkMovementMethod instance;

    private BaseDeepLinkManager baseDeepLinkManager;
    private OnTextClickedListener onTextClickedListener;

    private SafeLinkMovementMethod() {}

    /**
     * Reuses one lazily created instance. Calling the no-argument version resets both the manager
     * and the listener to null for all users of the instance.
     */
    public static SafeLinkMovementMethod getInstance(BaseDeepLinkManager baseDeepLinkManager, OnTextClickedListener onTextClickedListener) {
        if (instance == null) {
            instance = new SafeLinkMovementMethod();
        }

        instance.onTextClickedListener = onTextClickedListener;
        instance.baseDeepLinkManager = baseDeepLinkManager;

        return instance;
    }

    public static SafeLinkMovementMethod getInstance() {
        return getInstance(null, null);
    }

    /**
     * The whole string becomes a single clickable span. A tap opens the dialer with "tel:" plus
     * the raw string. FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. The view
     * uses the stock LinkMovementMethod, not this class.
     */
    public static void initSpannablePhoneDialer(final String str, final TextView textView,
                                                final Context context) {
        final SpannableString ss = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + str));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLACK);
                // A transparent highlight keeps the text black with no tap background.
                textView.setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when highlight
            }
        };
        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextColor(Color.BLACK);
    }

    /**
     * Only DOWN and UP are handled here; other actions go straight to the parent.
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        try {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The touch point is converted from view coordinates to layout coordinates:
                // padding is removed and scroll is added, so the offset lookup hits the right
                // character.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // On UP, a URL span that the manager recognizes as a deep link is handled
                    // in-app, and any other URL span opens through its own onClick. The listener
                    // fires only for URL spans, not other clickable spans.
                    if (action == MotionEvent.ACTION_UP) {
                        if (link[0] instanceof URLSpan) {
                            String url = ((URLSpan) link[0]).getURL();
                            if (baseDeepLinkManager != null &&
                                baseDeepLinkManager.isDeepLink(url)) {
                                baseDeepLinkManager.handlerDeepLink(url);
                            } else {
                                link[0].onClick(widget);
                            }
                            // call when text is link
                            if (onTextClickedListener != null) {
                                onTextClickedListener.onTextClicked();
                            }
                        } else {
                            link[0].onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On DOWN, the span's range is selected to give press feedback, and the
                        // event is consumed so that the later UP reaches this method.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }

                    return true;

                } else {
                    // A touch outside any span clears a leftover selection before the default
                    // handling runs.
                    Selection.removeSelection(buffer);
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            // swallow touch errors and consume the event
        }

        // Any exception during handling ends here, and the event is reported as consumed.
        return true;
    }

    public interface OnTextClickedListener {
        void onTextClicked();
    }
}
