/*
 * Builds a single Retrofit client for the app server at MAIN_URL on first use and hands the same
 * instance to every caller. Gson parses responses from JSON, and each enqueue callback is posted
 * to the main thread, so callers can update views directly.
 */
package evtevex.chorecare.models.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import evtevex.chorecare.models.ChattingModel;
import evtevex.chorecare.models.FileUploadModel;
import evtevex.chorecare.utils.Constants;

// 앱 서버 API (MAIN_URL)
public class CommonRouter {
    private static CommonService sService;

    /**
     * synchronized keeps two threads from each building a client during the first calls.
     */
    public static synchronized CommonService api() {
        if (sService == null) {
            final Handler tMainHandler = new Handler(Looper.getMainLooper());

            // Retrofit requires the base URL to end in a slash. The relative paths below then
            // resolve beneath it, so chatting_list becomes MAIN_URL/chatting_list.
            sService = new Retrofit.Builder()
                    .baseUrl(Constants.MAIN_URL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    // 응답은 메인 스레드에서 (화면 갱신)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable pRunnable) {
                            // Only enqueue callbacks pass through here; execute() still returns on
                            // the calling thread.
                            tMainHandler.post(pRunnable);
                        }
                    })
                    .build()
                    .create(CommonService.class);
        }
        return sService;
    }

    public interface CommonService {
        @Multipart
        @POST("file_upload")
        Call<FileUploadModel> fileUpload_action(@Part MultipartBody.Part pFile);

        @GET("chatting_list")
        Call<ChattingModel> chatting_list(@Query("chatting_room_idx") String pChattingRoomIdx);

        @FormUrlEncoded
        @POST("chatting_send")
        Call<ChattingModel> chatting_send(@Field("chatting_room_idx") String pChattingRoomIdx,
                                          @Field("member_idx") String pMemberIdx,
                                          @Field("member_name") String pMemberName,
                                          @Field("message") String pMessage);
    }
}
