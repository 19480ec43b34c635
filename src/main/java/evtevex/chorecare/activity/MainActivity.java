/*
 * Shows the app's web front end in one WebView and connects it to native features. A JavaScript
 * interface lets the page save login data to Prefs, open other screens, share text, fetch the FCM
 * token and start an image pick. A picked image is resized, turned upright from its EXIF
 * orientation, saved as a JPEG in the cache and uploaded with Retrofit, and the returned path is
 * handed back to the page through a javascript: call. The first URL comes from the static
 * mAlarmModel set by getStartIntent(Context, AlarmModel), and a Constants.PUSH_MOVE broadcast can
 * later move the same WebView. The receiver is registered in initLayout and must be unregistered
 * in onDestroy.
 */
package evtevex.chorecare.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evtevex.chorecare.R;
import evtevex.chorecare.activity.chat.ChattingActivity;
import evtevex.chorecare.models.AlarmModel;
import evtevex.chorecare.models.FileUploadModel;
import evtevex.chorecare.models.api.CommonRouter;
import evtevex.chorecare.utils.BackPressCloseHandler;
import evtevex.chorecare.utils.Constants;
import evtevex.chorecare.utils.ImagePickerDialog;
import evtevex.chorecare.utils.Tools;

import timber.log.Timber;

/**
 * Fills in the layout and setup hooks of EvtevexActivity and uses mActivity, showSnackBar,
 * showAlertDialog and the transition-aware startActivity overloads from that base.
 */
public class MainActivity extends EvtevexActivity {

    // ===========================================================
    // Fields
    // ===========================================================
    @BindView(R.id.main_web_view) WebView mMainWebView;

    // Press Back Button Variable
    private BackPressCloseHandler mBackPressCloseHandler;

    // ===========================================================
    // Constructors/initLayout/initRequest
    // ===========================================================
    @Override protected int inflateLayout() {
        // The layout must contain main_web_view, because @BindView fills mMainWebView from it and
        // initLayout uses that view right away.
        return R.layout.activity_main;
    }

    @Override protected void initLayout() {
        // Created before the WebView loads anything, because onBackPressed may use it as soon as
        // the first page is shown.
        mBackPressCloseHandler = new BackPressCloseHandler(this);

        // Sets up the WebView and loads the first page, either an alarm target or the default home
        // URL.
        initWebView();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because a
        // second unregister, or one with no matching register, throws.
        registerReceiver(mPushReceiver, new IntentFilter(Constants.PUSH_MOVE));
    }

    /**
     * Empty on purpose: this screen makes no native request at startup, and all of its content
     * comes from the page loaded in initWebView.
     */
    @Override protected void initRequest() {

    }

    /**
     * Does not touch mAlarmModel, so an alarm set earlier through the other overload is still used
     * by initWebView.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    // ===========================================================
    // Custom Methods
    // ===========================================================

    private ValueCallback<Uri> mUploadMessage;
    /**
     * Holds the WebView file-chooser callback from onShowFileChooser until onActivityResult
     * delivers the picked image. It is then set to null so a later pick started by api_file_upload
     * does not feed the same callback again.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Shared by both pick paths. Each call builds a new dialog and replaces the previous
     * reference.
     */
    private ImagePickerDialog mImagePickDialog;

    /**
     * Filled from the WebVIewActivity result and kept in fields so the Runnable posted in
     * onActivityResult can read them when it runs later.
     */
    private String mCertificationName;
    private String mCertificationTell;
    private String mCertificationGender;
    private String mCertificationBirth;
    private String mCertificationAuthCode;

    private String mPayPaymentType;
    private String mPayPGDate;
    private String mPayPGResult;
    private String mPayOrderNumber;
    private String mPayPGPrice;

    /**
     * Turns a push broadcast into a go_url address and loads it in the WebView. Because
     * registerReceiver is called without a Handler, onReceive runs on the main thread, where
     * loadUrl is allowed.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mIndex = intent.getStringExtra("index");
            String mQaIdx = intent.getStringExtra("qa_idx");
            String mOrderIdx = intent.getStringExtra("order_idx");
            String mOrderScheduleIdx = intent.getStringExtra("order_schedule_idx");
            String mChattingRoomIdx = intent.getStringExtra("chatting_room_idx");

            String mWebUrl = Constants.MAIN_URL;

            Timber.i("Alarm Receiver === " + mIndex);

            // Example: index "102" with order_idx "55" gives MAIN_URL +
            // "/go_url?index=102&order_idx=55".
            if (mIndex.equals("102")) {
                mWebUrl += "/go_url?index=" + mIndex + "&order_idx=" + mOrderIdx;
            } else if (mIndex.equals("101") || mIndex.equals("103") || mIndex.equals("110")){
                // Indexes 101, 103 and 110, like 108 and 109 below, send only the index itself.
                mWebUrl += "/go_url?index=" + mIndex;
            } else if (mIndex.equals("108") || mIndex.equals("109")){
                mWebUrl += "/go_url?index=" + mIndex;
            } else {
                // Any index not listed above adds order_schedule_idx. If that extra is missing,
                // string concatenation writes the text "null" into the URL.
                mWebUrl += "/go_url?index=" + mIndex + "&order_schedule_idx=" + mOrderScheduleIdx;
            }

            Timber.i("Alarm Receiver === " + mWebUrl);

            mMainWebView.loadUrl(mWebUrl);
        }
    };

    /**
     * Sets up the WebView fully (settings, chrome client, navigation client, bridge, cookies)
     * before loading a URL, so the first page already has its bridge and dialog handlers.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings tWebSettings = mMainWebView.getSettings();
        tWebSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE sends every load to the network, so server-side changes show on the next
        // navigation.
        tWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        tWebSettings.setUseWideViewPort(true);
        // JavaScript is needed both for the page and for the javascript: calls this class uses to
        // return results.
        tWebSettings.setJavaScriptEnabled(true);
        mMainWebView.setVerticalScrollBarEnabled(false);
        // Replaces the page's alert(), confirm() and file input with native dialogs.
        mMainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // Only OK is offered, and result.confirm() releases the page's blocked alert().
                // Touching outside the dialog does not close it.
                AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int i) {
                                        result.confirm();
                                        dialogInterface.dismiss();
                                    }
                                }).create();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // Returning true tells the WebView the app shows the dialog and will resolve
                // result itself.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                // Cancel resolves the page's confirm() as false through result.cancel(), and OK
                // resolves it as true through result.confirm().
                AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int i) {
                                        result.cancel();
                                        dialogInterface.dismiss();
                                    }
                                })
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int i) {
                                        result.confirm();
                                        dialogInterface.dismiss();
                                    }
                                }).create();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                return true;
            }


            // For Lollipop 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Kept so onActivityResult can pass the chosen image URI back to the <input
                // type=file> that opened the chooser.
                mFilePathCallback = filePathCallback;
                mImagePickDialog = new ImagePickerDialog(mActivity);

                mImagePickDialog.mCameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The camera result comes back through onActivityResult, where
                        // ImagePicker.shouldHandle matches it.
                        ImagePicker.cameraOnly()
                                .imageDirectory(getString(R.string.app_name))
                                .start(mActivity);
                    }
                });

                mImagePickDialog.mAlbumButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Allows one still image from the gallery, with video, animated images and
                        // the in-picker camera turned off.
                        ImagePicker.create(mActivity)
                                .returnMode(ReturnMode.ALL)
                                .folderMode(false)
                                .toolbarFolderTitle(getString(R.string.app_name))
                                .toolbarImageTitle(getString(R.string.app_name))
                                .includeVideo(false)
                                .includeAnimation(false)
                                .imageDirectory(getString(R.string.app_name))
                                .single()
                                .theme(R.style.ImagePickerTheme)
                                .showCamera(false)
                                .start();
                    }
                });

                // Default Action
                mImagePickDialog.show();

                // Returning true claims the chooser, so the WebView waits for mFilePathCallback to
                // be called.
                return true;
            }
        });

        // Every navigation goes through EvtevexWebViewClient, which routes special schemes and
        // outside hosts away from the WebView.
        mMainWebView.setWebViewClient(new EvtevexWebViewClient(this));
        // Page scripts reach AndroidBridge as window.evtevex. Only its @JavascriptInterface
        // methods can be called, and those calls run on the WebView's bridge thread, not on the
        // main thread.
        mMainWebView.addJavascriptInterface(new AndroidBridge(), "evtevex");

        // remote debugging via chrome inspect
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // 쿠키 동기화를 위한 설정
            CookieManager cookieManager = CookieManager.getInstance();
            // Accepts cookies, including third-party ones for this WebView. This is done only on
            // API 21+, where setAcceptThirdPartyCookies exists.
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mMainWebView, true);
        }





        // 화면 이동일때
        try {
            // When mAlarmModel is null, toString() throws NullPointerException. The catch turns
            // that into a log line, so this block only logs and never stops startup.
            Timber.i("AlarmModel Status === " + mAlarmModel.toString());
        } catch (Exception e) {
            Timber.i("Exception === " + e);
        }

        // Default Action
        String mFCMIndex = "";
        // A non-null mAlarmModel means the screen was opened from a notification, so the alarm's
        // target page is loaded instead of home.
        if (mAlarmModel != null) {
            Timber.i("MOVE VIEW = ALARM");

            // Same routing as the push receiver, with one difference: 108 and 109 are not listed
            // here, so they take the order_schedule_idx branch.
            mFCMIndex = mAlarmModel.getIndex();

            String mWebUrl = Constants.MAIN_URL;

            Timber.i("Alarm Receiver === " + mFCMIndex);

            if (mFCMIndex.equals("102")) {
                mWebUrl += "/go_url?index=" + mFCMIndex + "&order_idx=" + mAlarmModel.getOrder_idx();
                Timber.i("Alarm Receiver === " + mWebUrl);
                mMainWebView.loadUrl(mWebUrl);
            } else if (mFCMIndex.equals("101") || mFCMIndex.equals("103") || mFCMIndex.equals("110")){
                Timber.i("Alarm Receiver-----");
                mWebUrl += "/go_url?index=" + mFCMIndex;
                Timber.i("Alarm Receiver === " + mWebUrl);
                mMainWebView.loadUrl(mWebUrl);
            } else {
                mWebUrl += "/go_url?index=" + mFCMIndex + "&order_schedule_idx=" + mAlarmModel.getOrder_schedule_idx();
                Timber.i("Alarm Receiver === " + mWebUrl);
                mMainWebView.loadUrl(mWebUrl);
            }

            Timber.i("Alarm Receiver === " + mWebUrl);
            // Cleared after use so the next initWebView run loads the default page and does not
            // repeat this navigation.
            mAlarmModel = null;
        } else {
            Timber.i("MOVE VIEW = NOME");

            // Default home URL. Example: MEMBER_IDX "7" gives MAIN_URL + "?app_yn=Y&user_idx=7".
            // With no stored login, the value is an empty string, giving "user_idx=".
            String mUrl = Constants.MAIN_URL + "?app_yn=Y";
            mUrl += "&user_idx=" + Prefs.getString(Constants.MEMBER_IDX, "");
            mMainWebView.loadUrl(mUrl);

            Timber.i("mAlarmModel == null");
        }
    }

    /**
     * Carries the notification target as a static field, not as intent extras. It is shared by
     * every instance and set by getStartIntent(Context, AlarmModel). initWebView reads it and then
     * clears it.
     */
    public static AlarmModel mAlarmModel;

    public static Intent getStartIntent(Context context, AlarmModel alarmModel) {
        // 화면 이동일때
        final Intent intent = new Intent(context, MainActivity.class);
        // Setting the static field is a side effect of building the intent. The Intent itself
        // carries no extras, so the alarm reaches the activity only through mAlarmModel.
        mAlarmModel = alarmModel;

        return intent;
    }

    // 런타임 권한 확인
    private boolean permissionCheck() {
        // Checks four permissions. Returns true only when none of them is denied. Otherwise it
        // starts an asynchronous TedPermission request and returns false at once.
        int mCameraResult = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA);
        int mReadExternalStorageResult = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int mWriteExternalStorageResult = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int mAccessLocationResult = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (mCameraResult == PackageManager.PERMISSION_DENIED
                || mReadExternalStorageResult == PackageManager.PERMISSION_DENIED
                || mWriteExternalStorageResult == PackageManager.PERMISSION_DENIED
                || mAccessLocationResult == PackageManager.PERMISSION_DENIED) {
            PermissionListener permissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {}

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    // When the user refuses, the home page is reloaded with member, FCM token,
                    // device OS "A" and stored latitude/longitude parameters. Any value not stored
                    // becomes an empty string.
                    String tWebUrl = Constants.MAIN_URL + "?app_yn=Y";
                    tWebUrl += "&member_idx=" + Prefs.getString(Constants.MEMBER_IDX, "");
                    tWebUrl += "&gcm_key=" + Prefs.getString(Constants.FCM_TOKEN, "");
                    tWebUrl += "&device_os=A";
                    tWebUrl += "&member_lat=" + Prefs.getString(Constants.MEMBER_LAT, "");
                    tWebUrl += "&member_lng=" + Prefs.getString(Constants.MEMBER_LNG, "");

                    mMainWebView.loadUrl(tWebUrl);
                }
            };

            TedPermission.create()
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage(R.string.common_auth)
                    .setDeniedMessage(R.string.common_auth_denined)
                    .setPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .check();
            // False only means a request is now pending. The grant callback does nothing, so a
            // caller that needs the permissions has to check again later.
            return false;
        } else {
            return true;
        }
    }

    private void fileUploadAction(File pFile) {
        Timber.i("file name" + pFile.getAbsolutePath());

        RequestBody tRequestFile = RequestBody.create(MediaType.parse("image/*"), pFile);
        MultipartBody.Part tBody = MultipartBody.Part.createFormData("file", pFile.getName(), tRequestFile);

        Call<FileUploadModel> tCall = CommonRouter.api().fileUpload_action(tBody);

        tCall.enqueue(new Callback<FileUploadModel>() {
            @Override
            public void onResponse(Call<FileUploadModel> call, Response<FileUploadModel> response) {
                // A null body (for example from a non-2xx response) is sent to onFailure, so the
                // snackbar is the single error path. Example: a 500 becomes IOException("HTTP
                // 500").
                FileUploadModel tModel = response.body();
                if (tModel == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                Timber.i("File Upload code ==== " + tModel.toString());

                try {
                    // Upload Success
                    if (tModel.getCode().equals("1000")) {
                        Timber.i("IMAGE UPLOAD SUCCESS");

                        final String mFilePath = response.body().getFile_path();

                        // Calls the page function api_reponse_file_upload with the stored path.
                        // Posting runs it on the WebView's thread after the current callback
                        // returns.
                        mMainWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                Timber.i("javascript:api_reponse_file_upload('" + mFilePath + "')");
                                mMainWebView.loadUrl("javascript:api_reponse_file_upload('" + mFilePath + "')");
                            }
                        });
                    }
                    // Upload Fail
                    else {
                        Timber.i("IMAGE UPLOAD FAIL");
                    }
                } catch (Exception e) {
                    Timber.e("Exception == " + e);
                }

                Timber.i("CODE-----------------------" + response.code());
            }

            @Override
            public void onFailure(Call<FileUploadModel> call, Throwable t) {
                showSnackBar(getString(R.string.common_err_api_msg));
                Timber.e(getString(R.string.common_err_api_msg));
            }
        });
    }

    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedInputStream buf = null;

        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            in = connection.getInputStream();
            buf = new BufferedInputStream(in, 8192);
            bitmap = BitmapFactory.decodeStream(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    // 이미지 리사이즈 작업
    private BitmapDrawable bitmapResizePrc(Bitmap bitmap) {
        // Scales the bitmap so its width is at most 1000 px and keeps the aspect ratio. Height is
        // not capped.
        Timber.i("ORIGINAL IMAGE HEIGHT SIZE === " + bitmap.getHeight());
        Timber.i("ORIGINAL IMAGE WIDTH SIZE === " + bitmap.getWidth());

        float ratio = 1;
        int imageMaxSize = 1000;

        if (bitmap.getWidth() > imageMaxSize) {
            // Example: 4000x3000 gives ratio 4.0, and the output is 1000x750. A width of 1000 or
            // less keeps ratio 1, so the output is a same-size copy. An 800x5000 image stays
            // 800x5000.
            ratio = (float) bitmap.getWidth() / imageMaxSize;
        }

        Timber.i("RATION === " + ratio);

        int height = Math.round(bitmap.getHeight() / ratio);
        int width = Math.round(bitmap.getWidth() / ratio);

        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();

        Matrix tMatrix = new Matrix();
        // Scale factors are target over source in each axis. For 4000x3000 both are 0.25. The true
        // argument to createBitmap turns on filtering for a smoother downscale.
        tMatrix.postScale((float) width / bitmap_width, (float) height / bitmap_height);

        Bitmap tResizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_width, bitmap_height, tMatrix, true);

        int resizeWidth = tResizeBitmap.getWidth();
        int resizeHeight = tResizeBitmap.getHeight();

        Timber.i("AFTER IMAGE HEIGHT SIZE === " + resizeWidth);
        Timber.i("AFTER IMAGE WIDTH SIZE === " + resizeHeight);
        Timber.i("ImageResize" + "Image Resize Result : " + Boolean.toString(((height == resizeHeight) && (width == resizeWidth) ? true : false)));

        BitmapDrawable tResultBitmap = new BitmapDrawable(tResizeBitmap);

        return tResultBitmap;
    }

    // Bitmap 을 Jpeg으로 변환 메소드
    public String saveBitmapToJpeg(Context context, Bitmap bitmap, String name) {
        File storageDir = context.getCacheDir();
        String jpegName = name + ".jpg";
        File file = new File(storageDir, jpegName);

        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    // 이미지 회전
    private Bitmap rotateBitmap(Bitmap original, int rotate) {
        Matrix matrix = new Matrix();

        switch (rotate) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            default:
                // ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and any unknown value return the
                // original unchanged and not recycled.
                return original;
        }

        Bitmap rotatedBitmap = null;

        try {
            rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            // The original is recycled only after the rotated copy exists. The caller must not use
            // the bitmap it passed in after this call.
            original.recycle();
        } catch (OutOfMemoryError oom) {
            // When memory runs out, the method returns null and the original is not recycled.
            Timber.e(oom.getLocalizedMessage());
        }

        return rotatedBitmap;
    }

    private boolean backStatus = false;

    /**
     * Decides for each navigation whether it stays in the WebView, goes to another app or goes to
     * the browser. Every path in shouldOverrideUrlLoading returns true, so in-app URLs are loaded
     * by this code itself through view.loadUrl.
     */
    class EvtevexWebViewClient extends WebViewClient {
        private Activity activity;

        public EvtevexWebViewClient(Activity activity){
            this.activity  = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            Timber.i("LOAD URL : " + request.getUrl().toString());

            String url = request.getUrl().toString();

            // check for tel: scheme
            Uri uri = Uri.parse(request.getUrl().toString());

            // tel: links open the dialer with ACTION_DIAL. If CALL_PHONE is denied, the dialer
            // opens only after TedPermission reports it granted. If the user refuses, nothing
            // happens.
            if (uri.getScheme().equals("tel")) {
                // 전화 권한이 없으면 런타임 권한 요청
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                    PermissionListener permissionlistener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(request.getUrl().toString()));
                            startActivity(mIntent);
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {

                        }
                    };

                    TedPermission.create()
                            .setPermissionListener(permissionlistener)
                            .setRationaleMessage(R.string.common_auth)
                            .setDeniedMessage(R.string.common_auth_denined)
                            .setPermissions(
                                    Manifest.permission.CALL_PHONE
                            )
                            .check();
                }
                // 권한이 있으면 바로 전화 앱 실행
                else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }

                return true;
            }

            if(url.startsWith("intent")) {
                try {
                    String mMarketPackageName = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString();

                    Intent mPackageIntent = new Intent(Intent.ACTION_VIEW);
                    mPackageIntent.setData(Uri.parse(mMarketPackageName));

                    startActivity(mPackageIntent);
                } catch (Exception mException) {
                    try {
                        Intent mMarketLaunch = new Intent(Intent.ACTION_VIEW);
                        mMarketLaunch.setData(Uri.parse("market://details?id=" + Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage()));

                        startActivity(mMarketLaunch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

            // 앱 서버 밖의 페이지는 브릿지 없이 브라우저로
            if (url.startsWith("http") && !Uri.parse(Constants.MAIN_URL).getHost().equals(uri.getHost())) {
                Tools.openBrowser(mActivity, url);
                return true;
            }

            uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                view.loadUrl(url);

                if (url.startsWith("ispmobile://")) {
                    startActivity(intent);
                }

            } catch (ActivityNotFoundException e) {
                if (url.startsWith("ispmobile://")) {
                    String message = "모바일 ISP 어플리케이션이 설치되어 있지 않습니다.\n설치를 눌러 진행 해 주십시요.";

                    showAlertDialog(message, "설치", new DialogEventListener() {
                        @Override
                        public void onReceivedEvent() {
                            // Default Action
                            mMainWebView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                            finish();
                        }
                    });

                    return true;
                }
            }

            Timber.i("PARAMETER URL : " + url);

            // Any other URL on the app's own host, or any non-http scheme not handled above, is
            // loaded in this WebView.
            view.loadUrl(url);

            return true;
        }
    }

    /**
     * Every method here is called from page JavaScript on the WebView's bridge thread. Results
     * that go back to the page are posted to mMainWebView.
     */
    @SuppressLint("HandlerLeak")
    private class AndroidBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void request_login(String pMemberType, String pMemberIdx, String pMemberName) {
            Timber.i("[Bridge][request_login] user_type : " + pMemberType + ", user_idx : " + pMemberIdx + ", user_name : " + pMemberName);

            // MEMBER_IDX saved here is what the home URL later sends as user_idx.
            Prefs.putString(Constants.MEMBER_TYPE, pMemberType); // 유저 타입
            Prefs.putString(Constants.MEMBER_IDX, pMemberIdx);   // 유저 인덱스
            Prefs.putString(Constants.MEMBER_NAME, pMemberName);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void request_logout() {
            // Resets login data to empty strings, not removing the keys, so later URLs carry empty
            // parameters.
            Prefs.putString(Constants.MEMBER_IDX, "");
            Prefs.putString(Constants.MEMBER_NAME, "");
            Prefs.putString(Constants.MEMBER_TYPE, "");
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void request_open_window(String pUrl) {
            Timber.i("[Bridge][request_open_window] url : " + pUrl);

            Intent mIntent = WebVIewActivity.getStartIntent(mActivity, pUrl);
            // Starts WebVIewActivity with request code Constants.WEB_VIEW. onActivityResult
            // expects its result to carry a WEB_TYPE extra.
            startActivityForResult(mIntent, Constants.WEB_VIEW, TRANS.PUSH);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void request_external_link(String pUrl) {
            Timber.i("[Bridge][request_external_link] url : " + pUrl);

            Tools.openBrowser(mActivity, pUrl);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void request_sharing(String url) {
            Timber.i("[Bridge][request_sharing] url : " + url);


            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // String.valueOf turns a null argument into the text "null", so the share text is
            // never null.
            sendIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(url));
            sendIntent.setType("text/plain");
            Intent share = Intent.createChooser(sendIntent, "Share");
            mActivity.startActivity(share);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void native_window_open(String pRoomId) {
            // 네이티브 채팅창 정상 오픈
            Intent mIntent = ChattingActivity.getStartIntent(mActivity, pRoomId);
            startActivity(mIntent, TRANS.PUSH);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void api_file_upload() {
            Timber.i("프로필 사진");

            // Same picker choices as onShowFileChooser, but here the dialog is closed after
            // launching. The image comes back through onActivityResult and is uploaded, and it is
            // also given to the chooser only if a chooser callback is still pending.
            mImagePickDialog = new ImagePickerDialog(mActivity);

            mImagePickDialog.mCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePicker.cameraOnly()
                            .imageDirectory(getString(R.string.app_name))
                            .start(mActivity);

                    mImagePickDialog.dismiss();
                }
            });

            mImagePickDialog.mAlbumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePicker.create(mActivity)
                            .returnMode(ReturnMode.ALL)
                            .folderMode(false)
                            .toolbarFolderTitle(getString(R.string.app_name))
                            .toolbarImageTitle(getString(R.string.app_name))
                            .includeVideo(false)
                            .includeAnimation(false)
                            .imageDirectory(getString(R.string.app_name))
                            .single()
                            .theme(R.style.ImagePickerTheme)
                            .showCamera(false)
                            .start();

                    mImagePickDialog.dismiss();
                }
            });

            // Default Action
            mImagePickDialog.show();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void request_device_gcmkey() {
            Timber.i("api_request_device_gcmkey");

            // Fetches the FCM token asynchronously. On failure the error is only logged, and the
            // page gets no reply.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Timber.e("getInstanceId failed : " + task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String mToken = task.getResult().getToken();

                            Timber.i("FCM KEY ===============================");
                            // Stored so later URLs, such as the permission-denied home URL, can
                            // send it as gcm_key.
                            Prefs.putString(Constants.FCM_TOKEN, mToken);
                            Timber.i("FCM KEY ===============================");

                            mMainWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Replies through the page function api_reponse_device_gcmkey
                                    // with "A" and the stored token as its two arguments.
                                    mMainWebView.loadUrl("javascript:api_reponse_device_gcmkey('A','" + Prefs.getString(Constants.FCM_TOKEN, "") + "')");
                                }
                            });
                        }
                    });
        }
    }

    // ===========================================================
    // Hand WebView Event
    // ===========================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two kinds of result: WebVIewActivity's result for Constants.WEB_VIEW, and
        // ImagePicker's result. Any other result only reaches super.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.WEB_VIEW) {
            String tWebType = data.getStringExtra("WEB_TYPE");

            // "PAY" is only logged. Any other WEB_TYPE value is treated as a certification result.
            if (tWebType.equals("PAY")) {
                Timber.i("-----Pay Result-----");
            } else {
                Timber.i("-----Certification Result-----");

                mCertificationName = data.getStringExtra("member_name");
                mCertificationTell = data.getStringExtra("member_phone");
                mCertificationGender = data.getStringExtra("member_gender");
                mCertificationBirth = data.getStringExtra("member_birth");
                mCertificationAuthCode = data.getStringExtra("auth_code");

                Timber.i("NAME : " + mCertificationName + " / TELL : " + mCertificationTell + " / GENDER : " + mCertificationGender + " / BIRTH : " + mCertificationBirth);

                mMainWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        Timber.i("javascript:api_reponse_open_window_data");
                        // Passes the certification fields to the page in a fixed order: name,
                        // phone, gender, birth, auth code. A missing extra appears as 'null'.
                        mMainWebView.loadUrl("javascript:api_reponse_open_window_data('" + mCertificationName + "','" + mCertificationTell + "','" + mCertificationGender + "','" + mCertificationBirth + "','" + mCertificationAuthCode + "')");
                    }
                });
            }
        }
        else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Timber.i("이미지 선택 결과 01");

            Image image = ImagePicker.getFirstImageOrNull(data);
            Uri mImageUri = Uri.fromFile(new File(image.getPath()));

            Timber.i("imageUri-----" + mImageUri);

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(new Uri[]{mImageUri});
                mFilePathCallback = null;
            }

            // If decoding fails, the method returns early and still calls super. The early return
            // skips the final super call, so super runs only once.
            Bitmap bitmap = loadBitmap(String.valueOf(mImageUri));
            if (bitmap == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            // Resizing runs before rotating, so the 1000 px cap applies to the stored width.
            // Example: a photo stored 4000x3000 with ROTATE_90 becomes 1000x750, then 750x1000.
            BitmapDrawable drawable = bitmapResizePrc(bitmap);
            Bitmap resizeBitmap = drawable.getBitmap();

            ExifInterface exif = null;

            try {
                exif = new ExifInterface(image.getPath());
            } catch (IOException e) {
                Timber.e(e.getLocalizedMessage());
            }

            // When EXIF can't be read, the value falls back to ORIENTATION_UNDEFINED, and
            // rotateBitmap returns the resized bitmap unchanged.
            int exifOrientation = exif == null ? ExifInterface.ORIENTATION_UNDEFINED
                    : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Bitmap rotateBitmap = rotateBitmap(resizeBitmap, exifOrientation);

            // The fixed name "1" means each pick overwrites the same cache file, 1.jpg.
            String resizeImagePath = saveBitmapToJpeg(mActivity, rotateBitmap, String.valueOf(1));

            Timber.i("이미지 Result =====" + resizeImagePath);

            File resultFile = new File(resizeImagePath);

            // 파일 업로드 작업
            fileUploadAction(resultFile);
        }
        // Reached by every result except the early return above, so the base class also sees each
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in initLayout.
        unregisterReceiver(mPushReceiver);
    }

    @Override
    public void onBackPressed() {
        Timber.i("BACK-------");

        if (mMainWebView.canGoBack()) {
            Timber.i("BACK-----mMainWebView.canGoBack()--");

            // 현재 가지고 있는 URL
            String tReqURL = mMainWebView.getOriginalUrl();
            Timber.i("BACK TEST == " + tReqURL);

            // A URL containing "/main_v_1_0_0" is treated as the root page. Back there goes to
            // BackPressCloseHandler and does not step back through WebView history.
            if (tReqURL.contains("/main_v_1_0_0")) {
                mBackPressCloseHandler.onBackPressed();
                Timber.i("BACK TEST1");
            } else {
                mMainWebView.goBack();
                Timber.i("BACK TEST2");
            }
        } else {
            Timber.i("BACK-----mBackPressCloseHandler.onBackPressed()--");

            // When backStatus is set, back reloads the home URL instead of going to the close
            // handler. The flag is reset after each back press that has no history to go back to.
            if(backStatus == true) {
                String tUrl = Constants.MAIN_URL + "?app_yn=Y";
                tUrl += "&user_idx=" + Prefs.getString(Constants.MEMBER_IDX, "");
                mMainWebView.loadUrl(tUrl);
            } else {
                mBackPressCloseHandler.onBackPressed();
            }

            backStatus = false;
        }
    }
}
