/*
 * The abstract splash activity behind the start-up process. onCreate builds the views, registers
 * the activity with the start-up manager and starts the process, passing itself for step changes.
 * It then schedules one onViewFinished call after SPLASH_MIN_TIME_MILLI on the main thread. The
 * interface callbacks are forwarded to protected hooks that do nothing until a subclass overrides
 * them.
 */
package il.co.calrivia.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import il.co.calrivia.managers.BaseAppManager;
import il.co.calrivia.managers.BaseStartUpManager;
import il.co.calrivia.server_responses.BaseResponse;
import il.co.calrivia.server_responses.GetHostUrlResponse;
import il.co.calrivia.utils.ImageSplasher;

/**
 * The splash screen: starts the start-up process with the bundle the app was restarted with, shows
 * its steps, and tells the process when the splash has been on screen long enough.
 */
public abstract class BaseStartUpActivity extends BaseFragmentActivity
        implements BaseStartUpManager.OnStartUpListener, BaseAppManager.OnProcessStepChangedListener {
    /**
     * How long the splash stays before the process may go on to the silent login.
     */
    protected static final int SPLASH_MIN_TIME_MILLI = 1500;
    private BaseStartUpManager.OnViewFinishedListener onViewFinishedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views come first so the hooks called by the process can already use them.
        initViews();
        app().getStartUpManager().setOnStartUpListener(this);
        // getBundleExtra gives null when the start intent carries no "bundle" extra.
        app().getAppManager().startProcess(BaseAppManager.ProcessTypeEnum.STARTUP_PROCESS,
                getIntent().getBundleExtra("bundle"), this);
        // This fires only once: a listener set after the delay is never called, and with none set
        // the call does nothing.
        new Handler(Looper.getMainLooper()).postDelayed(this::onViewFinished, SPLASH_MIN_TIME_MILLI);
    }

    protected void initViews() {
    }

    public void setOnViewFinishedListener(BaseStartUpManager.OnViewFinishedListener onViewFinishedListener) {
        this.onViewFinishedListener = onViewFinishedListener;
    }

    private void onViewFinished() {
        if (onViewFinishedListener != null) {
            onViewFinishedListener.onViewFinished();
        }
    }

    @Override
    public void onProcessStepChanged(int index, boolean finished) {
        onStartupProcessStepChanged(index, finished);
    }

    protected void onStartupProcessStepChanged(int step, boolean isFinish) {
    }

    @Override
    public void onGetHostUrl(GetHostUrlResponse getHostUrlResponse) {
        onGetHostUrlFinish(getHostUrlResponse);
    }

    protected void onGetHostUrlFinish(GetHostUrlResponse getHostUrlResponse) {
    }

    @Override
    public void onRequestFinish(BaseResponse response) {
    }

    @Override
    public void onStartImages(ImageSplasher imageSplasher) {
    }
}
