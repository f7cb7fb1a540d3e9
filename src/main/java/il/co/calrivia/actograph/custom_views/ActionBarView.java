/*
 * Custom action bar that inflates its own layout, keeps references to the logo, the menu button
 * and the title, and forwards menu taps to a listener that the host registers. Callers construct
 * it and then call initClickListener before taps have any effect. The two setters rearrange the
 * logo through fresh layout params, depending on whether the menu button is hidden or a title is
 * shown.
 */
package il.co.calrivia.actograph.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import il.co.calrivia.actograph.R;
import il.co.calrivia.widgets.InManageImageButton;
import il.co.calrivia.widgets.InManageTextView;

public class ActionBarView extends RelativeLayout {

    private ImageView ivBigLogo;
    private InManageImageButton ivMenuBtn;
    private InManageTextView tvTitle;

    private OnActionBarClickListener onActionBarClickListener;

    /**
     * A single shared handler: it ignores taps until a listener is set and reacts only to the menu
     * button's id.
     */
    private final View.OnClickListener onClickListener = view -> {
        if (onActionBarClickListener != null) {
            switch (view.getId()) {
                case R.id.ivMenuBtn:
                    onActionBarClickListener.onMenuClick();
                    break;
            }
        }
    };

    public ActionBarView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_action_bar, this);
        // In the layout editor the child lookups are skipped, so the fields stay null there.
        if (!isInEditMode()) {
            initViewReference();
        }
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_action_bar, this);
        if (!isInEditMode()) {
            initViewReference();
        }
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_action_bar, this);
        if (!isInEditMode()) {
            initViewReference();
        }
    }

    private void initViewReference() {
        ivBigLogo = (ImageView) findViewById(R.id.ivBigLogo);
        ivMenuBtn = (InManageImageButton) findViewById(R.id.ivMenuBtn);
        tvTitle = (InManageTextView) findViewById(R.id.tvTitle);
    }

    /**
     * Must run after construction outside edit mode, because ivMenuBtn is null until
     * initViewReference has run. Calling it again replaces the earlier listener.
     */
    public void initClickListener(OnActionBarClickListener onActionBarClickListener) {
        this.onActionBarClickListener = onActionBarClickListener;
        ivMenuBtn.setOnClickListener(onClickListener);
    }

    /**
     * Hiding the button centers the logo in the bar. Showing it again leaves the logo's layout
     * params untouched, so a logo that was centered stays centered.
     */
    public void setActionBarHamburger(boolean visible) {
        ivMenuBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            // New wrap-content params replace every rule the inflated layout had put on the logo.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ivBigLogo.setLayoutParams(params);
        }
    }

    /**
     * Moves the logo to the end edge, centered vertically, and sets the title. Called after
     * setActionBarHamburger(false), it overrides that centering.
     */
    public void setTitleActionBar(String title) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ivBigLogo.setLayoutParams(params);

        tvTitle.setText(title);
    }

    /**
     * Callback for menu taps; the logo and the title have no click handling.
     */
    public interface OnActionBarClickListener {
        void onMenuClick();
    }
}
