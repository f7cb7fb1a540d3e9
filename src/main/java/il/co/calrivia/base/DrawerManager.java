/*
 * Manages a DrawerLayout with a left and a right container, each showing one caller-supplied view
 * at a time. openLeftDrawer or openRightDrawer puts the view into its container, records which
 * container opened and which listener to notify, sets the lock mode and opens it; a second open is
 * ignored until a close. closeDrawer clears the open flag and locks both drawers closed. The
 * drawer listener installed by the constructor reports opens and closes to the per-open listener,
 * the close listener and every registered listener, then resets state after closes that did not go
 * through closeDrawer.
 */
package il.co.calrivia.base;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import il.co.calrivia.utils.LoggingHelper;

import java.util.ArrayList;
import java.util.List;

public class DrawerManager {

    /**
     * Set by openDrawer and cleared by closeDrawer; while true, further opens return at once.
     */
    private boolean isDrawerOpened;

    private DrawerLayout.DrawerListener drawerListener;

    /**
     * Permanent listeners added by addDrawerFinishedListener, each notified on every open and
     * close; nothing removes them, and a listener added twice is called twice.
     */
    private List<DrawerFinishedActionListener> drawerFinishedActionListeners;
    /**
     * Listener passed to the latest open; the next open replaces it, and a close does not clear
     * it.
     */
    private DrawerFinishedActionListener drawerFinishedActionListener;
    /**
     * Set only by closeDrawer with a non-null argument and never cleared, so it is called on every
     * later close until another non-null listener replaces it.
     */
    private DrawerFinishedActionListener drawerClosedListener;

    private DrawerLayout drawerLayout;
    private FrameLayout drawerViewLeft;
    private FrameLayout drawerViewRight;
    /**
     * Container of the latest open, compared in onDrawerClosed to tell a close of the current
     * drawer from a late close of an earlier one.
     */
    private FrameLayout openedDrawerView;
    /**
     * An empty handler still makes each container clickable, so taps on the drawer are consumed
     * instead of reaching the content behind it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }

    };

    public DrawerManager(DrawerLayout drawerLayout, FrameLayout drawerViewLeft, FrameLayout drawerViewRight) {
        super();

        this.drawerLayout = drawerLayout;
        this.drawerViewLeft = drawerViewLeft;
        this.drawerViewRight = drawerViewRight;
        initDrawerListener();
        // Starts disabled and locked closed, so neither drawer can be swiped open before the first
        // openDrawer call.
        closeDrawer();

        drawerFinishedActionListeners = new ArrayList<>();
    }

    private void initDrawerListener() {
        drawerViewLeft.setOnClickListener(onClickListener);
        drawerViewRight.setOnClickListener(onClickListener);

        drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                LoggingHelper.d("state:" + newState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                LoggingHelper.entering();
                // Opened callbacks fire once the drawer that opened is fully open.
                if (drawerLayout.isDrawerOpen(drawerView)) {
                    if (drawerFinishedActionListener != null)
                        drawerFinishedActionListener.onDrawerLayoutOpened();

                    for (DrawerFinishedActionListener listener : drawerFinishedActionListeners) {
                        listener.onDrawerLayoutOpened();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                LoggingHelper.entering();
                // The callbacks and the reset below run only when the end-side drawer is not open.
                if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                    if (drawerFinishedActionListener != null) {
                        drawerFinishedActionListener.onDrawerLayoutClosed();
                    }

                    if (drawerClosedListener != null) {
                        drawerClosedListener.onDrawerLayoutClosed();
                    }

                    for (DrawerFinishedActionListener listener : drawerFinishedActionListeners) {
                        listener.onDrawerLayoutClosed();
                    }

                    // A swipe or an outside tap closes the drawer without going through
                    // closeDrawer. Calling it here resets the flag and lock, so the next
                    // openDrawer is not ignored. Both containers are emptied, so every open must
                    // supply its view again. A late close of a drawer left before the other one
                    // was opened leaves that newer drawer alone.
                    if (!isDrawerOpened || drawerView == openedDrawerView) {
                        closeDrawer();
                        drawerViewLeft.removeAllViews();
                        drawerViewRight.removeAllViews();
                    }
                }
            }
        };

        drawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * True while the drawer opened with shouldLockDrawer is locked open.
     */
    public boolean isDrawerLocked() {
        // Both containers are checked because openDrawer locks only one edge open.
        return drawerLayout.getDrawerLockMode(drawerViewLeft) == DrawerLayout.LOCK_MODE_LOCKED_OPEN ||
                drawerLayout.getDrawerLockMode(drawerViewRight) == DrawerLayout.LOCK_MODE_LOCKED_OPEN;
    }

    public boolean isDrawerOpened() {
        return isDrawerOpened;
    }

    public boolean isViewVisible(View viewTo) {
        return isDrawerViewContains(drawerViewLeft, viewTo) || isDrawerViewContains(drawerViewRight, viewTo);
    }

    private boolean isDrawerViewContains(FrameLayout drawerView, View viewToSearch) {
        // Only the first child is checked; openDrawer empties the container and adds exactly one
        // view.
        View child = drawerView.getChildAt(0);
        return child != null && child.equals(viewToSearch);
    }

    public void closeDrawer() {
        closeDrawer(null);
    }

    /**
     * Can be called while already closed, and it still reapplies the disabled, unfocusable,
     * locked-closed state; a non-null listener argument is kept for all later closes.
     */
    public void closeDrawer(DrawerFinishedActionListener drawerClosedListener) {
        if (drawerClosedListener != null)
            this.drawerClosedListener = drawerClosedListener;

        isDrawerOpened = false;
        drawerLayout.setEnabled(false);
        drawerLayout.closeDrawers();
        drawerLayout.setFocusableInTouchMode(isDrawerOpened);
        // Applies to both drawers, which also undoes any edge that openDrawer locked open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void openLeftDrawer(View viewToAdd, DrawerFinishedActionListener drawerFinishedActionListener) {
        openLeftDrawer(viewToAdd, false, drawerFinishedActionListener);
    }

    public void openLeftDrawer(View viewToAdd, boolean shouldLockDrawer, DrawerFinishedActionListener drawerFinishedActionListener) {
        openDrawer(drawerViewLeft, viewToAdd, shouldLockDrawer, drawerFinishedActionListener);
    }

    public void openRightDrawer(View viewToAdd, DrawerFinishedActionListener drawerFinishedActionListener) {
        openRightDrawer(viewToAdd, false, drawerFinishedActionListener);
    }

    public void openRightDrawer(View viewToAdd, boolean shouldLockDrawer, DrawerFinishedActionListener drawerFinishedActionListener) {
        openDrawer(drawerViewRight, viewToAdd, shouldLockDrawer, drawerFinishedActionListener);
    }

    /**
     * Example: openLeftDrawer(menu, true, l) while closed puts menu into the left container,
     * stores l, locks the left edge open and opens it; an openRightDrawer call before that drawer
     * closes does nothing.
     */
    private void openDrawer(FrameLayout drawerView, View viewToAdd, boolean shouldLockDrawer, DrawerFinishedActionListener drawerFinishedActionListener) {
        if (isDrawerOpened()) {
            return;
        }

        isDrawerOpened = true;
        drawerLayout.setEnabled(true);

        LoggingHelper.entering();

        drawerView.removeAllViews();
        drawerView.addView(viewToAdd);
        openedDrawerView = drawerView;
        this.drawerFinishedActionListener = drawerFinishedActionListener;

        LoggingHelper.d("is locked?" + shouldLockDrawer);
        if (shouldLockDrawer) {
            // Only this drawer's edge, by its absolute side: the other stays locked closed.
            int edge = Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity, drawerLayout.getLayoutDirection());
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, edge & Gravity.HORIZONTAL_GRAVITY_MASK);
        } else {
            // Unlocked, both drawers can be swiped, so a swipe or an outside tap can close this
            // one and reach onDrawerClosed without closeDrawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        drawerLayout.openDrawer(drawerView);
    }


    /**
     * The listener is kept for the manager's lifetime and is notified after the per-open listener
     * and, on close, after the close listener.
     */
    public void addDrawerFinishedListener(DrawerFinishedActionListener drawerFinishedActionListener) {
        LoggingHelper.entering();
        drawerFinishedActionListeners.add(drawerFinishedActionListener);
    }

    public interface DrawerFinishedActionListener {
        void onDrawerLayoutOpened();

        void onDrawerLayoutClosed();
    }
}
