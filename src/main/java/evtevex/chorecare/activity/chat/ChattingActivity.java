/*
 * Native chat screen for one room. It reads the room index from its start intent, fills a list
 * from the server and posts new messages. Listing and sending both go through request, which
 * replaces the whole list with the room's messages that the server sends back, so nothing is
 * appended locally. The sender's index and name come from Prefs.
 */
package evtevex.chorecare.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pixplicity.easyprefs.library.Prefs;

import butterknife.BindView;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evtevex.chorecare.R;
import evtevex.chorecare.activity.EvtevexActivity;
import evtevex.chorecare.models.ChattingModel;
import evtevex.chorecare.models.api.CommonRouter;
import evtevex.chorecare.utils.Constants;

import timber.log.Timber;

// 네이티브 채팅창
public class ChattingActivity extends EvtevexActivity {

    // ===========================================================
    // Fields
    // ===========================================================
    @BindView(R.id.chatting_list) ListView mChattingListView;
    @BindView(R.id.chatting_message) EditText mMessageEditText;

    private String mChattingRoomIdx;
    private ArrayAdapter<ChattingModel.Chatting> mChattingAdapter;

    // ===========================================================
    // Constructors/initLayout/initRequest
    // ===========================================================
    @Override protected int inflateLayout() {
        return R.layout.activity_chatting;
    }

    @Override protected void initLayout() {
        mChattingRoomIdx = getIntent().getStringExtra("chatting_room_idx");

        // ArrayAdapter shows each item's toString, which for a chat line gives the sender's name,
        // a colon and the message.
        mChattingAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mChattingListView.setAdapter(mChattingAdapter);
    }

    @Override protected void initRequest() {
        // Runs after initLayout, so the room index and the adapter are both set before the first
        // response can arrive.
        request(CommonRouter.api().chatting_list(mChattingRoomIdx));
    }

    public static Intent getStartIntent(Context pContext, String pChattingRoomIdx) {
        return new Intent(pContext, ChattingActivity.class).putExtra("chatting_room_idx", pChattingRoomIdx);
    }

    // ===========================================================
    // Custom Methods
    // ===========================================================
    @OnClick(R.id.chatting_send)
    void onSendClick() {
        String tMessage = mMessageEditText.getText().toString();

        // 빈 메시지는 보내지 않는다
        if (TextUtils.isEmpty(tMessage)) {
            return;
        }

        // An empty string is sent as sender index or name when nothing is stored under those keys.
        request(CommonRouter.api().chatting_send(mChattingRoomIdx,
                Prefs.getString(Constants.MEMBER_IDX, ""),
                Prefs.getString(Constants.MEMBER_NAME, ""),
                tMessage));
        // The box is cleared as soon as the call is queued, not when the server answers, so a
        // failed send loses the typed text.
        mMessageEditText.setText("");
    }

    // 목록 / 전송 모두 방의 메시지 목록으로 응답
    private void request(Call<ChattingModel> pCall) {
        // CommonRouter posts callbacks to the main looper, so the adapter can be changed here
        // directly.
        pCall.enqueue(new Callback<ChattingModel>() {
            @Override
            public void onResponse(Call<ChattingModel> call, Response<ChattingModel> response) {
                ChattingModel tModel = response.body();

                // Only code "1000" counts as success. Any other code, or a missing body, leaves
                // the current list as it is and logs the HTTP status.
                if (tModel != null && "1000".equals(tModel.getCode())) {
                    mChattingAdapter.clear();
                    mChattingAdapter.addAll(tModel.getList());
                } else {
                    Timber.i("CHATTING FAIL ==== " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ChattingModel> call, Throwable t) {
                // Network and parsing failures land here; an HTTP error status goes to onResponse
                // instead.
                showSnackBar(getString(R.string.common_err_api_msg));
                Timber.e(t);
            }
        });
    }
}
