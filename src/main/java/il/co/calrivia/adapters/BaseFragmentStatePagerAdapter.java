package il.co.calrivia.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.fragments.BaseFragment;

public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private String[] tabsTitle;
    private SparseArray<Fragment> registeredFragments;
    /**
     * flag indicate on the notify data set changed method was called.
     */
    private boolean isNotifyDataSetChanged;
    private BaseApplication baseApplication;
    private Bundle bundle;

    /**
     * constructor
     *
     * @param manager     fragment manager
     * @param tabsTitle   tabs titles
     * @param application base application
     */
    public BaseFragmentStatePagerAdapter(FragmentManager manager, BaseApplication application, String[] tabsTitle) {
        super(manager);
        this.baseApplication = application;
        this.tabsTitle = tabsTitle;
        registeredFragments = new SparseArray<>();
    }

    /**
     * automatically called by viewPager when recreating the view pager fragment
     */
    @Override
    public int getItemPosition(Object object) {

        // The default is POSITION_NONE, which makes the pager drop and recreate the page.
        int positionResultReference = POSITION_NONE;

        // Without a pending innerNotifyDataSetChanged, pages keep their place and are not
        // recreated.
        if (!isNotifyDataSetChanged) {
            positionResultReference = POSITION_UNCHANGED;
        }

        return positionResultReference;
    }

    /**
     * inner notify data set change, sets flag for data refresh.
     */
    protected void innerNotifyDataSetChanged() {
        // The flag must be set before notifyDataSetChanged, because that call queries
        // getItemPosition for every live page; it is cleared once all of them were asked.
        isNotifyDataSetChanged = true;
        notifyDataSetChanged();
        isNotifyDataSetChanged = false;
    }

    @Override
    public int getCount() {
        // The page count is always the number of titles, so each page needs a title.
        return tabsTitle.length;
    }

    /**
     * get the registered fragment at position
     *
     * @param position fragment position
     * @return the fragment that was searched
     */
    public Fragment getFragmentAtPosition(int position) {
        if (position < getCount() && position >= 0)
            return registeredFragments.get(position);
        else
            return null;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment baseFragment = createBaseFragment(position);
        // Records each created fragment by position so getFragmentAtPosition can return it later.
        registeredFragments.append(position, baseFragment);
        return baseFragment;
    }

    protected abstract BaseFragment createBaseFragment(int position);

    /**
     * get tab titles.
     *
     * @return a string array of titles.
     */
    public String[] getTabsTitle() {
        return tabsTitle;
    }

    /**
     * get bundle from outside the adapter.
     *
     * @return a bundle.
     */
    protected Bundle getBundle() {
        // Created lazily, so getBundle never returns null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * set bundle to be used in the adapter.
     *
     * @param bundle an outside created bundle.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader loader) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsTitle[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Unregisters the page once the pager destroys it, so lookups return null for it. During
        // innerNotifyDataSetChanged the pager is already updating, so it is not notified again.
        registeredFragments.remove(position);
        if (!isNotifyDataSetChanged)
            notifyDataSetChanged();
    }

    /**
     * get the base application.
     *
     * @return the application.
     */
    protected BaseApplication getBaseApplication() {
        return baseApplication;
    }
}
