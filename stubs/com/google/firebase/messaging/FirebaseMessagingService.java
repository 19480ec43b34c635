// Stand-in for Firebase Cloud Messaging's service, which can't be had here: it hands each
// MESSAGING_EVENT intent that starts it to onMessageReceived as a RemoteMessage of its extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public abstract void onMessageReceived(RemoteMessage pRemoteMessage);

    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
        onMessageReceived(new RemoteMessage(pIntent.getExtras()));
        stopSelf(pStartId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent pIntent) {
        return null;
    }
}
