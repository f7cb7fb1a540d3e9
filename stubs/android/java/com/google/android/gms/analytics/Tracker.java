// Stand-in for Google Analytics v4 (Tracker): the service is not served anywhere, so sent hits go
// nowhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker() {
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /**
     * Drops the hit, while Google Analytics would queue it for dispatch.
     */
    public void send(Map<String, String> params) {
    }
}
