/*
 * Draws a menu button from four line views inflated from a layout, and on each click animates it
 * between a stacked-lines look and an X. The internal click handler picks the direction from
 * isLinesVisible, starts a two-phase animation, notifies the animation listener and the caller's
 * click listener, then flips the flag; the animation's end callback sets the same final value
 * again. Clicks are turned off during the first phase of each animation. The duration comes from
 * setAnimationDuration and the X's angle from rotationDegrees.
 */
package il.co.calrivia.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import il.co.calrivia.R;

public class SideMenuButtonView extends RelativeLayout {
    private View topLine, middleLine1, middleLine2, bottomLine;

    /**
     * True in the lines look, false in the X look; each public animation method does nothing
     * unless this matches its starting look.
     */
    private boolean isLinesVisible = true;

    /**
     * Stays 0 unless setAnimationDuration is called before a click.
     */
    private int animationDuration;
    /**
     * The two middle lines turn to plus and minus this angle to form the X.
     */
    int rotationDegrees = 45;

    private OnAnimationClickListener onAnimationClickListener;
    private OnClickListener onClickListener;

    public interface OnAnimationClickListener {
        void onAnimationToggle(View v, boolean show);
    }

    public SideMenuButtonView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public SideMenuButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SideMenuButtonView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.side_menu_button, this);
        initViewReference();
        initViewListeners();
        initAttributes(attrs);
    }

    private void initViewReference() {
        topLine = findViewById(R.id.topLine);
        middleLine1 = findViewById(R.id.middleLine1);
        middleLine2 = findViewById(R.id.middleLine2);
        bottomLine = findViewById(R.id.bottomLine);
    }

    private void initViewListeners() {
        // Installed through super because setOnClickListener is overridden to store the caller's
        // listener, so callers cannot replace this toggle handler.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnimation();
                if (onClickListener != null) {
                    onClickListener.onClick(SideMenuButtonView.this);
                }
                // Flipped right after the animation starts, so a click in the second phase, when
                // clicks are enabled again, runs the opposite animation.
                isLinesVisible = !isLinesVisible;
            }
        });
    }

    private void toggleAnimation() {
        if (isLinesVisible) {
            startAnimationToX();
        } else {
            startAnimationToLines();
        }

        if (onAnimationClickListener != null) {
            // Passes the flag before it flips: true means the button is turning into an X, false
            // means it is turning back into lines.
            onAnimationClickListener.onAnimationToggle(this, isLinesVisible);
        }
    }

    public void startAnimationToX() {
        if (isLinesVisible) {
            final TranslateAnimation topToMiddle = createTranslateAnimation(0, 0.5f, animationDuration, 0);

            final TranslateAnimation bottomToMiddle = createTranslateAnimation(0, -0.5f, animationDuration, 0);

            final RotateAnimation rotateMiddle2 = createRotationAnimation(0, rotationDegrees, 0.5f, 0.5f, animationDuration, 0);

            final RotateAnimation rotateMiddle1 = createRotationAnimation(0, (rotationDegrees * -1), 0.5f, 0.5f, animationDuration, 0);


            topLine.startAnimation(topToMiddle);
            bottomLine.startAnimation(bottomToMiddle);

            // Only the top line's slide is listened to; both slides share one duration, so its end
            // starts the rotation phase.
            topToMiddle.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // These slides have no fill-after, so the outer lines are hidden at the end
                    // rather than left at the middle.
                    topLine.setVisibility(INVISIBLE);
                    bottomLine.setVisibility(INVISIBLE);
                    middleLine2.setVisibility(VISIBLE);

                    middleLine2.startAnimation(rotateMiddle2);
                    middleLine1.startAnimation(rotateMiddle1);
                    setClickable(true);
                    // Also sets the flag when this method is called directly rather than through a
                    // click.
                    isLinesVisible = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    public void startAnimationToLines() {
        if (!isLinesVisible) {

            // The reverse runs in the opposite order: the middle lines rotate back first, then the
            // outer lines slide out from the middle, and fill-after keeps them at their resting
            // place.
            final TranslateAnimation topToMiddle = createTranslateAnimationWithSetAfter(0.5f, 0, animationDuration, 0);

            final TranslateAnimation bottomToMiddle = createTranslateAnimationWithSetAfter(-0.5f, 0, animationDuration, 0);

            final RotateAnimation rotateMiddle2 = createRotationAnimation(rotationDegrees, 0, 0.5f, 0.5f, animationDuration, 0);

            final RotateAnimation rotateMiddle1 = createRotationAnimation((rotationDegrees * -1), 0, 0.5f, 0.5f, animationDuration, 0);

            // Listening to one rotation is enough because both rotations share one duration.
            rotateMiddle1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    middleLine2.setVisibility(INVISIBLE);

                    topLine.startAnimation(topToMiddle);
                    bottomLine.startAnimation(bottomToMiddle);
                    setClickable(true);
                    isLinesVisible = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            middleLine1.startAnimation(rotateMiddle1);
            middleLine2.startAnimation(rotateMiddle2);
        }
    }

    private TranslateAnimation createTranslateAnimation(float fromY, float toY, int duration, int startOffset) {
        TranslateAnimation translationAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);

        translationAnimation.setDuration(duration);
        translationAnimation.setStartOffset(startOffset);
        return translationAnimation;
    }

    private TranslateAnimation createTranslateAnimationWithSetAfter(float fromY, float toY, int duration, int startOffset) {
        TranslateAnimation translationAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);

        translationAnimation.setDuration(duration);
        translationAnimation.setFillAfter(true);
        translationAnimation.setStartOffset(startOffset);
        return translationAnimation;
    }

    private RotateAnimation createRotationAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, int duration, int startOffset) {
        // The pivot fractions are of the line's own size, so 0.5f, 0.5f rotates it around its
        // centre; fill-after keeps the final angle after the animation ends.
        RotateAnimation rotationAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        rotationAnimation.setFillAfter(true);
        rotationAnimation.setDuration(duration);
        rotationAnimation.setStartOffset(startOffset);
        return rotationAnimation;
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }


    @Override
    public void setOnClickListener(OnClickListener mOnClickListener) {
        onClickListener = mOnClickListener;
    }

    private void initAttributes(AttributeSet attrs) {
    }
}
