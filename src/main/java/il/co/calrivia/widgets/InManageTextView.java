/*
 * A plain TextView subclass that adds nothing. Its three constructors forward unchanged to
 * TextView, so the view works from code and from layout XML, with or without a default style
 * attribute.
 */
package il.co.calrivia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, usable from layouts.
 */
public class InManageTextView extends TextView {

    public InManageTextView(Context context) {
        super(context);
    }

    public InManageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InManageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
