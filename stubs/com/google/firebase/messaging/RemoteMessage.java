// Stand-in for Firebase's RemoteMessage: the data message as a map of its string extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle pExtras) {
        for (String tKey : pExtras.keySet()) {
            mData.put(tKey, pExtras.getString(tKey));
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
