/*
 * Abstract base for the app's managers. It stores the BaseApplication given at construction and
 * keeps an isInitialized flag that init sets and reset clears. It declares empty activity,
 * fragment, result and permission hooks, so subclasses override only the ones they need.
 * shouldReport answers true unless a subclass overrides it.
 */
package il.co.calrivia.managers;

import android.content.Intent;

import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.fragments.BaseFragment;

/**
 * Base of every manager: holds the application, tracks init and receives the activity and fragment
 * lifecycle callbacks, which do nothing here.
 */
public abstract class BaseManager {
    private BaseApplication app;
    protected boolean isInitialized;

    protected BaseManager(BaseApplication app) {
        this.app = app;
    }

    public BaseApplication app() {
        return app;
    }

    public void init() {
        isInitialized = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Subclasses that override reset should call super so the flag is cleared, as
     * BaseLocationManager does.
     */
    public void reset() {
        isInitialized = false;
    }

    protected boolean shouldReport() {
        return true;
    }

    public void onActivityCreate(BaseFragmentActivity activity) {
    }

    public void onActivityStart(BaseFragmentActivity activity) {
    }

    public void onActivityResume(BaseFragmentActivity activity) {
    }

    public void onActivityPause(BaseFragmentActivity activity) {
    }

    public void onActivityStop(BaseFragmentActivity activity) {
    }

    public void onActivityDestroy(BaseFragmentActivity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onFragmentStart(BaseFragment fragment) {
    }

    public void onFragmentStop(BaseFragment fragment) {
    }
}
