/*
 * Tests the chat screen end to end against the local server. A room is seeded with one message, a
 * member logs in through MainActivity's bridge, and the chat screen is built from the intent the
 * bridge started. The cases check the order of sent messages, that an empty message is dropped,
 * and the error shown when the server is down.
 */
package evtevex.chorecare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import evtevex.chorecare.activity.chat.ChattingActivity;
import evtevex.chorecare.models.api.CommonRouter;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChattingActivityTest extends AppTestBase {

  /**
   * The chat screen that the page's bridge opens for the room, as the member who logged in, once it
   * shows the message that another member left there.
   */
  private static ChattingActivity openRoom(String room) throws Exception {
    // execute() runs synchronously, so the seed message is stored before any screen asks for the
    // list.
    CommonRouter.api().chatting_send(room, "3", "영희", "안녕").execute();
    Activity main = startMain();
    // The arguments are member type, member index and name, matching the Prefs keys that the login
    // test checks.
    bridge(webView(main), "request_login", "1", "7", "철수");
    ChattingActivity chat = openRoom(main, room);
    waitUntil(() -> messages(chat).getCount() == 1);
    return chat;
  }

  private static ChattingActivity openRoom(Activity main, String room) throws Exception {
    bridge(webView(main), "native_window_open", room);
    // Robolectric does not launch started activities, so the intent MainActivity started is built
    // into a ChattingActivity by hand.
    return Robolectric.buildActivity(ChattingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  private static ListAdapter messages(ChattingActivity chat) {
    return ((ListView) chat.findViewById(R.id.chatting_list)).getAdapter();
  }

  private static void send(ChattingActivity chat, String message) {
    ((EditText) chat.findViewById(R.id.chatting_message)).setText(message);
    chat.findViewById(R.id.chatting_send).performClick();
    idle();
  }

  @Test
  public void messagesAreSentAndShownInOrder() throws Exception {
    ChattingActivity chat = openRoom("5");
    send(chat, "안녕하세요");
    // Each send's answer holds the whole room, so the count goes 1, 2, 3 as the messages arrive.
    waitUntil(() -> messages(chat).getCount() == 2);
    send(chat, "청소 언제 오시나요?");
    waitUntil(() -> messages(chat).getCount() == 3);
    assertEquals("영희: 안녕", messages(chat).getItem(0).toString());
    assertEquals("철수: 안녕하세요", messages(chat).getItem(1).toString());
    assertEquals("철수: 청소 언제 오시나요?", messages(chat).getItem(2).toString());
  }

  @Test
  public void emptyMessageIsNotSent() throws Exception {
    ChattingActivity chat = openRoom("6");
    send(chat, "");
    send(chat, "네");
    waitUntil(() -> messages(chat).getCount() == 2);
    // Asked straight from the server: the seed plus one message, so the empty send never reached
    // it.
    assertEquals(2, CommonRouter.api().chatting_list("6").execute().body().getList().size());
  }

  @Test
  public void failedCallShowsTheError() throws Exception {
    Activity main = startMain();
    // With the server stopped before the chat screen starts, its first list call fails and shows
    // the Snackbar.
    server.stop();
    assertErrorShown(openRoom(main, "5"));
  }
}
