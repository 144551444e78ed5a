// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a push message,
// made from the bundle of its extras ("from" is the sender, the other string extras are the data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only "from" is dropped here; FCM also drops collapse_key, message_type, google.* and
            // gcm.* keys.
            if (!"from".equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
