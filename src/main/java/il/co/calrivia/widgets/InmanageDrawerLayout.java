/*
 * A plain subclass of androidx DrawerLayout with no added behaviour. Its three constructors
 * forward unchanged, so it can be built in code or inflated from layout XML, with or without a
 * default style attribute.
 */
package il.co.calrivia.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The app's DrawerLayout, usable from layouts.
 */
public class InmanageDrawerLayout extends DrawerLayout {

    public InmanageDrawerLayout(Context context) {
        super(context);
    }

    public InmanageDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InmanageDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
