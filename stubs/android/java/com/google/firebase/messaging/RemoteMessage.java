// Stand-in for Firebase Cloud Messaging (RemoteMessage): Google's push server can't be had here;
// a push is the extras bundle of the intent the host delivers to FirebaseMessagingService.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** String: the push's id; every other string extra is a data entry. */
    public static final String EXTRA_MESSAGE_ID = "message_id";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Every string extra except message_id becomes data, so keys that Firebase reserves, such as
     * from, are not filtered out here.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !EXTRA_MESSAGE_ID.equals(key))
                data.put(key, (String) value);
        }
        return data;
    }

    public String getMessageId() {
        return bundle.getString(EXTRA_MESSAGE_ID);
    }
}
