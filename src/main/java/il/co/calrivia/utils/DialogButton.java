/*
 * Immutable pair of a button label and a click listener; the label is made non-null, but the
 * listener may be null.
 */
package il.co.calrivia.utils;

import android.content.DialogInterface;

/**
 * A dialog button's text and click listener. A null text reads as "".
 */
public class DialogButton {
    private final String text;
    private final DialogInterface.OnClickListener onClickListener;

    public DialogButton(String text, DialogInterface.OnClickListener onClickListener) {
        // Keeps getText null-free for callers that set it on a dialog.
        this.text = text == null ? "" : text;
        this.onClickListener = onClickListener;
    }

    public String getText() {
        return text;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
