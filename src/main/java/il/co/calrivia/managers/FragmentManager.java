/*
 * Keeps a per-app in-memory map of saved Bundles keyed by string, shared through a lazily created
 * singleton. A key written again replaces its Bundle, and clearing or removing affects only
 * memory.
 */
package il.co.calrivia.managers;

import android.os.Bundle;

import il.co.calrivia.base.BaseApplication;

import java.util.HashMap;

public class FragmentManager extends BaseManager {
    private static FragmentManager fragmentManager;
    private HashMap<String, Bundle> saveStateMap;

    private FragmentManager(BaseApplication baseApplication) {
        super(baseApplication);
        saveStateMap = new HashMap<>();
    }

    /**
     * The constructor is private, so this is the only way to create the manager.
     */
    public static FragmentManager getInstance(BaseApplication baseApplication) {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(baseApplication);
        }
        return fragmentManager;
    }

    @Override
    public void reset() {
        super.reset();
        // Only the static reference is cleared; the old instance keeps its map.
        fragmentManager = null;
    }

    public void addToBundle(String key, Bundle bundle) {
        saveStateMap.put(key, bundle);
    }

    public Bundle getBundle(String key) {
        // Reads through the application's registered FragmentManager rather than this instance's
        // field; missing keys return null.
        HashMap<String, Bundle> hashMap = app().getFragmentManager().getSaveStateMap();
        if (!hashMap.isEmpty() && hashMap.containsKey(key)) {
            return hashMap.get(key);
        }
        return null;
    }

    public void removeFromBundle(String key) {
        // Removing an absent key does nothing.
        if (saveStateMap.containsKey(key)) {
            saveStateMap.remove(key);
        }
    }

    public void clearBundle() {
        saveStateMap.clear();
    }

    private HashMap<String, Bundle> getSaveStateMap() {
        return saveStateMap;
    }

}
