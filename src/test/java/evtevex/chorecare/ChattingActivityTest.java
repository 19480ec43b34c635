package evtevex.chorecare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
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
    CommonRouter.api().chatting_send(room, "3", "영희", "안녕").execute();
    android.app.Activity main = startMain();
    bridge(webView(main), "request_login", "1", "7", "철수");
    bridge(webView(main), "native_window_open", room);
    ChattingActivity chat =
        Robolectric.buildActivity(ChattingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    waitUntil(() -> messages(chat).getCount() == 1);
    return chat;
  }

  private static ListAdapter messages(ChattingActivity chat) {
    return ((ListView) chat.findViewById(R.id.chatting_list)).getAdapter();
  }

  private static void send(ChattingActivity chat, String message) {
    ((EditText) chat.findViewById(R.id.chatting_message)).setText(message);
    chat.findViewById(R.id.chatting_send).performClick();
    idle();
  }

  // J12
  @Test
  public void messagesAreSentAndShownInOrder() throws Exception {
    ChattingActivity chat = openRoom("5");
    send(chat, "안녕하세요");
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
    assertEquals(2, CommonRouter.api().chatting_list("6").execute().body().getList().size());
  }

  @Test
  public void failedCallShowsTheError() throws Exception {
    android.app.Activity main = startMain();
    server.stop();
    bridge(webView(main), "native_window_open", "5");
    ChattingActivity chat =
        Robolectric.buildActivity(ChattingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    waitUntil(() -> chat.findViewById(com.google.android.material.R.id.snackbar_text) != null);
    TextView text = chat.findViewById(com.google.android.material.R.id.snackbar_text);
    assertEquals(chat.getString(R.string.common_err_api_msg), text.getText().toString());
  }
}
