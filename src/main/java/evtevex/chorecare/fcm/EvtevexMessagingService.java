/*
 * Handles each incoming push in two ways. A PUSH_MOVE broadcast carrying the five navigation keys
 * lets an already open screen react. A notification, whose tap starts MainActivity with an
 * AlarmModel built from the same data, shows the data's message value as its text.
 */
package evtevex.chorecare.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import evtevex.chorecare.R;
import evtevex.chorecare.activity.MainActivity;
import evtevex.chorecare.models.AlarmModel;
import evtevex.chorecare.utils.Constants;

import timber.log.Timber;

// 푸시 수신 : 열린 화면 이동 (PUSH_MOVE) + 알림
public class EvtevexMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "evtevex_push";
    /**
     * These keys are copied into the broadcast; AlarmModel reads the same five keys for the
     * notification's intent.
     */
    private static final String[] MOVE_KEYS = {"index", "qa_idx", "order_idx", "order_schedule_idx", "chatting_room_idx"};

    @Override
    public void onMessageReceived(RemoteMessage pRemoteMessage) {
        Map<String, String> tData = pRemoteMessage.getData();
        AlarmModel tAlarmModel = new AlarmModel(tData);
        Timber.i("PUSH === " + tAlarmModel);

        // 열려 있는 MainActivity 이동
        Intent tMoveIntent = new Intent(Constants.PUSH_MOVE);
        for (String tKey : MOVE_KEYS) {
            // A key missing from the data is still put, with a null value.
            tMoveIntent.putExtra(tKey, tData.get(tKey));
        }
        sendBroadcast(tMoveIntent);

        // 알림 : 누르면 해당 화면으로
        NotificationManager tManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating the channel again on each message keeps
        // the existing one with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent tIntent = MainActivity.getStartIntent(this, tAlarmModel).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one pending intent and
        // overwrite its extras with the latest alarm.
        PendingIntent tPendingIntent = PendingIntent.getActivity(this, 0, tIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Because every push uses id 0, each new notification replaces the one before.
        tManager.notify(0, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(tData.get("message"))
                .setAutoCancel(true)
                .setContentIntent(tPendingIntent)
                .build());
    }
}
