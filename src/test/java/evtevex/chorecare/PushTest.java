/*
 * Tests push handling: push builds a Firebase messaging-event intent carrying fixed data extras,
 * starts EvtevexMessagingService through Robolectric, and idles so that posted work runs. The
 * tests check the notification's text, that its content intent opens MainActivity on a go_url
 * page, and that a push moves an app that is already open. A table then fixes which extra query
 * parameter each index adds, for an open app and for an app opened from the notification.
 */
package evtevex.chorecare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import evtevex.chorecare.activity.MainActivity;
import evtevex.chorecare.fcm.EvtevexMessagingService;
import evtevex.chorecare.models.AlarmModel;
import evtevex.chorecare.utils.Constants;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {
  private static final String GO = Constants.MAIN_URL + "/go_url?index=";

  /**
   * Each message carries order_idx 55 and order_schedule_idx 77, so the URLs below show which of
   * the two each index picks up.
   */
  private static Map<String, String> data(String index) {
    Map<String, String> data = new HashMap<>();
    data.put("index", index);
    data.put("order_idx", "55");
    data.put("order_schedule_idx", "77");
    data.put("message", "새 알림");
    return data;
  }

  private static Intent intent(String action, String index) {
    Intent intent = new Intent(action);
    for (Map.Entry<String, String> entry : data(index).entrySet()) {
      intent.putExtra(entry.getKey(), entry.getValue());
    }
    return intent;
  }

  /** A data message delivered to the app's push service as the push system does. */
  private static void push(String index) {
    Intent event = intent("com.google.firebase.MESSAGING_EVENT", index);
    // Starting the service with flags 0 and start id 1 runs its onStartCommand with the event
    // intent.
    Robolectric.buildService(EvtevexMessagingService.class, event).create().startCommand(0, 1);
    idle();
  }

  @Test
  public void notificationOpensTheApp() {
    push("102");
    NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    // Reads the first notification posted since the application started.
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("새 알림", shadowOf(notification).getContentText().toString());
    // The intent saved inside the notification's PendingIntent is used to launch MainActivity,
    // just as a tap on the notification would.
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
    // From the notification, index 102 adds order_idx=55.
    assertEquals(GO + "102&order_idx=55", lastUrl(main));
  }

  @Test
  public void pushMovesTheOpenApp() {
    MainActivity main = startMain();
    push("103");
    // In the open app, index 103 gets the bare index with no extra parameter.
    assertEquals(GO + "103", lastUrl(main));
  }

  @Test
  public void pushUrlRules() {
    // For example, 109 adds order_schedule_idx=77 only when opened from the notification, while
    // 110 adds nothing in either case.
    String[][] rules = { // index, while open, when opened from the notification
        {"102", "102&order_idx=55", "102&order_idx=55"},
        {"110", "110", "110"},
        {"109", "109", "109&order_schedule_idx=77"},
        {"104", "104&order_schedule_idx=77", "104&order_schedule_idx=77"}};
    MainActivity open = startMain();
    for (String[] rule : rules) {
      // The PUSH_MOVE broadcast reaches the open activity, and idle lets its receiver run before
      // the URL is read.
      open.sendBroadcast(intent(Constants.PUSH_MOVE, rule[0]));
      idle();
      assertEquals(GO + rule[1], lastUrl(open));
      // The third column is checked against a newly started MainActivity, after getStartIntent is
      // called with an AlarmModel built from the same data.
      MainActivity.getStartIntent(open, new AlarmModel(data(rule[0])));
      assertEquals(GO + rule[2], lastUrl(startMain()));
    }
  }
}
