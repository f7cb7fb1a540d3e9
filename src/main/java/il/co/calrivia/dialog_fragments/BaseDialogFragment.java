package il.co.calrivia.dialog_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.intefraces.Translations;

/**
 * Base of the app's dialogs: inflates getContentResource(), then calls initViews, initTexts and
 * initListeners. The arguments bundle always exists; a bundle given to launchDialog is added to it.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private OnOkListener onOkListener;
    private OnCancelledListener onCancelledListener;
    private boolean canceledOnTouchOutside = true;

    public BaseDialogFragment() {
        setArguments(new Bundle());
    }

    public abstract String getDialogSimpleName();

    protected abstract int getContentResource();

    protected abstract void initViews(View view);

    protected abstract void initTexts(Translations translations);

    protected abstract void initListeners();

    public BaseApplication app() {
        return BaseApplication.getApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle launchBundle = app().getFragmentManager().getBundle(getClass().getSimpleName());
        if (launchBundle != null) {
            getArguments().putAll(launchBundle);
        }
        View view = inflater.inflate(getContentResource(), container, false);
        initViews(view);
        initTexts(app().getAppManager());
        initListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    /**
     * For dialogs with an ok button: tells the listener given by the dialog manager.
     */
    protected void notifyOnOkListener() {
        if (onOkListener != null) {
            onOkListener.onOk(this);
        }
    }

    public void setOnCancelledListener(OnCancelledListener onCancelledListener) {
        this.onCancelledListener = onCancelledListener;
    }

    public void notifyOnCancelledListener() {
        if (onCancelledListener != null) {
            onCancelledListener.onCancelled(this);
        }
    }

    public interface OnOkListener {
        void onOk(BaseDialogFragment dialog);
    }

    public interface OnCancelledListener {
        void onCancelled(BaseDialogFragment dialog);
    }
}
