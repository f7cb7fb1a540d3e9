/*
 * A plain ImageButton subclass with no added behaviour. Its three constructors pass straight to
 * ImageButton, so it can be created in code or inflated from layout XML, with or without a style
 * attribute.
 */
package il.co.calrivia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The app's ImageButton, usable from layouts.
 */
public class InManageImageButton extends ImageButton {

    public InManageImageButton(Context context) {
        super(context);
    }

    public InManageImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InManageImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
