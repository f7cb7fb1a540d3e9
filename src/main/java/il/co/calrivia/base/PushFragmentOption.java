/*
 * Holds the settings for pushing a fragment: animation, adding to the back stack, clearing the
 * fragment back stack, adding a response to the bundle, forcing the push, checking a delayed
 * replace, and an optional Bundle. It only stores values; the code that reads them decides their
 * effect.
 */
package il.co.calrivia.base;

import android.os.Bundle;

public class PushFragmentOption {
    private boolean shouldAnimate;
    private boolean shouldAddToBackStack;
    private boolean shouldClearFragmentsBackstack;
    private boolean isAddResponseToBundle;
    private boolean shouldForceFragment;
    private boolean isCheckDelayReplaceFragment;

    private Bundle bundle;


    /**
     * Defaults: animate, add to the back stack, keep the existing back stack, add the response to
     * the bundle, do not force, check a delayed replace; bundle stays null.
     */
    public PushFragmentOption() {
        shouldAnimate = true;
        shouldAddToBackStack = true;
        shouldClearFragmentsBackstack = false;
        isAddResponseToBundle = true;
        shouldForceFragment = false;
        isCheckDelayReplaceFragment = true;
    }

    /**
     * Sets the three given flags and gives the other three the same defaults as the no-argument
     * constructor; bundle stays null.
     */
    public PushFragmentOption(boolean isAnimate, boolean addToBackStack, boolean clearFragmentBackstack) {
        isAddResponseToBundle = true;
        shouldForceFragment = false;
        isCheckDelayReplaceFragment = true;
        shouldAnimate = isAnimate;
        shouldAddToBackStack = addToBackStack;
        shouldClearFragmentsBackstack = clearFragmentBackstack;
    }


    public boolean isShouldAnimate() {
        return shouldAnimate;
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    public boolean isShouldAddToBackStack() {
        return shouldAddToBackStack;
    }

    public void setShouldAddToBackStack(boolean shouldAddToBackStack) {
        this.shouldAddToBackStack = shouldAddToBackStack;
    }

    public boolean isShouldClearFragmentsBackstack() {
        return shouldClearFragmentsBackstack;
    }

    public void setShouldClearFragmentsBackstack(boolean shouldClearFragmentsBackstack) {
        this.shouldClearFragmentsBackstack = shouldClearFragmentsBackstack;
    }

    public boolean isAddResponseToBundle() {
        return isAddResponseToBundle;
    }

    public void setIsAddResponseToBundle(boolean addResponseToBundle) {
        isAddResponseToBundle = addResponseToBundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public boolean isShouldForceFragment() {
        return shouldForceFragment;
    }

    /**
     * Setter for the flag that isShouldForceFragment returns.
     */
    public void setIsForcePushFragment(boolean shouldForce) {
        shouldForceFragment = shouldForce;
    }

    public void setIsCheckDelayReplaceFragment(boolean shouldCheckDelayReplaceFragment) {
        isCheckDelayReplaceFragment = shouldCheckDelayReplaceFragment;
    }

    public boolean isCheckDelayReplaceFragment() {
        return isCheckDelayReplaceFragment;
    }


}
