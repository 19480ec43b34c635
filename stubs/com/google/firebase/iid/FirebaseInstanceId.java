// Stand-in for Firebase's instance id, which can't be had here: one random token per install,
// kept in the app's own preferences, answered through a completed Task of play-services-tasks.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TOKEN = "token";

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences tPrefs = ActivityThread.currentApplication().getSharedPreferences("instance_id", 0);
        if (!tPrefs.contains(TOKEN)) {
            tPrefs.edit().putString(TOKEN, UUID.randomUUID().toString()).commit();
        }
        return Tasks.forResult(new InstanceIdResult(tPrefs.getString(TOKEN, null)));
    }
}
