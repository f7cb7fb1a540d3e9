package il.co.calrivia.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import il.co.calrivia.R;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.managers.BaseManager;

/**
 * Base of every screen: inflates getContentResource(), hands the pushed arguments to
 * loadBundleData, then calls initViews, initTexts and initListeners, and reports start and stop
 * to the managers.
 */
public abstract class BaseFragment extends Fragment {
    private boolean shouldAddToBackStack = true;

    public abstract String getFragmentSimpleName();

    protected abstract int getContentResource();

    protected abstract void initViews(View view);

    protected abstract void initTexts(Translations translations);

    protected abstract void initListeners();

    public String getFragmentScreenName() {
        return getFragmentSimpleName();
    }

    public BaseApplication app() {
        return BaseApplication.getApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentResource(), container, false);
        // pushFragment moves the arguments to the app's fragment manager under the simple name
        Bundle bundle = getArguments() != null ? getArguments() : app().getFragmentManager().getBundle(getFragmentSimpleName());
        if (bundle != null) {
            loadBundleData(bundle);
        }
        initViews(view);
        initTexts(app().getAppManager());
        initListeners();
        return view;
    }

    public void loadBundleData(Bundle bundle) {
    }

    /**
     * Called instead of a new push when the same screen is pushed again with new arguments.
     */
    public void refreshFragmentContent(Bundle bundle) {
        if (bundle != null) {
            loadBundleData(bundle);
        }
        // the listeners set when the view was created stay
        if (getView() != null) {
            initViews(getView());
            initTexts(app().getAppManager());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (BaseManager manager : app().getManagers()) {
            manager.onFragmentStart(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (BaseManager manager : app().getManagers()) {
            manager.onFragmentStop(this);
        }
    }

    public void setShouldAddToBackStack(boolean shouldAddToBackStack) {
        this.shouldAddToBackStack = shouldAddToBackStack;
    }

    public boolean shouldAddTobackStack() {
        return shouldAddToBackStack;
    }

    /**
     * A screen that hosts its own screens returns true; pushes then go to pushFragment below.
     */
    public boolean isSupportedMultiFragment() {
        return false;
    }

    public void pushFragment(BaseFragment fragment, boolean animate, boolean addToBackStack, boolean clearBackstack) {
        if (clearBackstack) {
            getChildFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        transaction.replace(getView().getId(), fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getFragmentSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    public void popFragment() {
        getChildFragmentManager().popBackStack();
    }

    /**
     * @return true when the screen handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @return true when back needs a second press within two seconds.
     */
    public boolean onDoubleBackPressed() {
        return false;
    }

    public String getBackPressedMessage() {
        return "";
    }

    public String getDoubleBackPressedMessage() {
        return "";
    }

    public void onSelectedImageFromIntent(Bitmap bitmap, boolean isFromCamera) {
    }
}
