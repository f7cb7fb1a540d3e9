/*
 * A plain EditText subclass with no added behaviour. Its three constructors pass straight to
 * EditText, so the view can be built from code or inflated from XML, with or without a default
 * style attribute.
 */
package il.co.calrivia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText, usable from layouts.
 */
public class InManageEditText extends EditText {

    public InManageEditText(Context context) {
        super(context);
    }

    public InManageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InManageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
