/*
 * Tests MainActivity's web container through its visible effects. These are the URL in the main
 * WebView, how its WebViewClient and WebChromeClient treat links, alerts and confirms, the
 * activities it starts, the Prefs it writes, and the scripts it runs back in the page. Page
 * actions are simulated through AppTestBase.bridge, and other screens' results are fed back with
 * receiveResult.
 */
package evtevex.chorecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.pixplicity.easyprefs.library.Prefs;
import evtevex.chorecare.activity.MainActivity;
import evtevex.chorecare.activity.WebVIewActivity;
import evtevex.chorecare.utils.Constants;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

  // the launcher's activity, through the Application class
  @Test
  public void start() {
    Application app = RuntimeEnvironment.getApplication();
    // Robolectric creates the application class named in the manifest, so this checks that
    // EvtevexApplication is the one registered.
    assertTrue(app instanceof EvtevexApplication);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    String url = lastUrl(main);
    System.out.println("web view loaded: " + url);
    // With no stored member index, the start URL carries app_yn=Y and an empty user_idx.
    assertEquals(Constants.MAIN_URL + "?app_yn=Y&user_idx=", url);
    assertNotNull(shadowOf(webView(main)).getJavascriptInterface("evtevex"));
    // MainActivity must register a receiver for the PUSH_MOVE action that the messaging service
    // broadcasts.
    assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Constants.PUSH_MOVE)));
  }

  @Test
  public void loginIsSavedForTheNextStartAndLogoutClearsIt() throws Exception {
    // The login arguments are member type, index and name. The index is checked through the next
    // start's URL rather than in Prefs.
    bridge(webView(startMain()), "request_login", "1", "42", "홍길동");
    assertEquals("1", Prefs.getString(Constants.MEMBER_TYPE, ""));
    assertEquals("홍길동", Prefs.getString(Constants.MEMBER_NAME, ""));
    MainActivity next = startMain();
    assertEquals(Constants.MAIN_URL + "?app_yn=Y&user_idx=42", lastUrl(next));
    bridge(webView(next), "request_logout");
    // A default of "x" tells a key set to the empty string apart from a key that was removed, so
    // logout must store empty values.
    assertEquals("", Prefs.getString(Constants.MEMBER_IDX, "x"));
    assertEquals("", Prefs.getString(Constants.MEMBER_NAME, "x"));
    assertEquals("", Prefs.getString(Constants.MEMBER_TYPE, "x"));
  }

  @Test
  public void externalLinkOpensTheBrowser() throws Exception {
    MainActivity main = startMain();
    bridge(webView(main), "request_external_link", "https://example.com/a");
    // Only the started intent is checked; Robolectric does not actually open another app.
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://example.com/a", started.getDataString());
  }

  @Test
  public void sharingOpensTheChooserWithTheText() throws Exception {
    MainActivity main = startMain();
    bridge(webView(main), "request_sharing", "https://example.com/s");
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the share intent in EXTRA_INTENT, and that inner intent carries the text.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("https://example.com/s", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void backGoesBackInHistoryElseAsksForASecondPress() {
    MainActivity main = startMain();
    // Two history entries let the WebView go back exactly once.
    shadowOf(webView(main)).pushEntryToHistory(lastUrl(main));
    shadowOf(webView(main)).pushEntryToHistory(Constants.MAIN_URL + "/page");
    // The first press goes back to the start URL instead of closing.
    main.onBackPressed();
    assertEquals(Constants.MAIN_URL + "?app_yn=Y&user_idx=", webView(main).getOriginalUrl());
    main.onBackPressed(); // no history left: warns
    assertFalse(main.isFinishing());
    assertEquals(1, ShadowToast.shownToastCount());
    // Idling 3 seconds moves the clock past the 2-second window, so the next press counts as a
    // first press again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    main.onBackPressed(); // too late: warns again
    assertFalse(main.isFinishing());
    // This press falls within the window opened by the previous one, so the activity finishes.
    main.onBackPressed();
    assertTrue(main.isFinishing());

    MainActivity home = startMain();
    shadowOf(webView(home)).pushEntryToHistory(lastUrl(home));
    // Unlike the /page case, the second press here already finishes, so on this page the presses
    // count toward closing instead of walking back the history.
    shadowOf(webView(home)).pushEntryToHistory(Constants.MAIN_URL + "/main_v_1_0_0");
    home.onBackPressed();
    assertFalse(home.isFinishing());
    home.onBackPressed();
    assertTrue(home.isFinishing());
  }

  @Test
  public void pageAlertAndConfirmAreAnswered() {
    WebView view = webView(startMain());
    Boolean[] answer = new Boolean[1];
    // The receiver records the result the dialog reports, so a positive click must leave true in
    // answer.
    JsResult result = new JsResult(r -> answer[0] = r.getResult());
    shadowOf(view).getWebChromeClient().onJsAlert(view, "", "알림", result);
    click(DialogInterface.BUTTON_POSITIVE);
    assertTrue(answer[0]);
    answer[0] = null;
    shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "확인?", result);
    click(DialogInterface.BUTTON_POSITIVE);
    assertTrue(answer[0]);
    // Uses an empty receiver, and the cancellation is read from Robolectric's shadow instead.
    JsResult cancelled = new JsResult(r -> { });
    shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "확인?", cancelled);
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(((ShadowJsResult) Shadow.extract(cancelled)).wasCancelled());
  }

  /**
   * Presses a button on the latest dialog and checks that the click closed it.
   */
  private static void click(int which) {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(which).performClick();
    idle();
    assertFalse(dialog.isShowing());
  }

  // each kind of link
  private static boolean open(MainActivity main, String url) {
    // Calls the WebViewClient as a tapped main-frame GET link would reach it. A return of true
    // means the client handled the link itself instead of letting the WebView load it.
    WebView view = webView(main);
    return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return null; }
    });
  }

  @Test
  public void telDialsWhenGranted() {
    MainActivity main = startMain();
    // With CALL_PHONE already granted, the tel link starts a dial intent at once.
    shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    assertTrue(open(main, "tel:0212345678"));
    Intent dial = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:0212345678", dial.getDataString());
  }

  @Test
  public void telAsksForThePermissionThenDials() {
    // The permission library's provider is set up first so that it can start its own request
    // screen.
    Robolectric.setupContentProvider(TedPermissionProvider.class);
    MainActivity main = startMain();
    assertTrue(open(main, "tel:0212345678"));
    // The permission screen is started from the application context, so it is read from the
    // application's shadow.
    Intent asked = shadowOf(main.getApplication()).getNextStartedActivity();
    assertEquals(TedPermissionActivity.class.getName(), asked.getComponent().getClassName());
    TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, asked).setup().get();
    idle();
    click(DialogInterface.BUTTON_NEGATIVE); // the rationale's confirm
    ShadowActivity.PermissionsRequest request = shadowOf(ted).getLastRequestedPermission();
    // Granting at the shadow level makes later permission checks pass, in line with the result
    // delivered next.
    shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    ted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    idle();
    // After the grant, the dial intent is also started through the application.
    Intent dial = shadowOf(main.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:0212345678", dial.getDataString());
  }

  @Test
  public void intentOpensItsAppElseTheStorePage() {
    MainActivity main = startMain();
    // checkActivities makes a start fail for any intent that no registered activity handles, which
    // forces the app to fall back.
    shadowOf(main.getApplication()).checkActivities(true);
    IntentFilter web = viewFilter("https");
    IntentFilter market = viewFilter("market");
    ComponentName app = new ComponentName("com.example.pay", "com.example.pay.Main");
    shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
    shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, market);
    // The link names an https target and a package. With only a market filter registered, the
    // https target cannot be resolved.
    String url = "intent://pay.example.com/start#Intent;scheme=https;package=com.example.pay;end";
    assertTrue(open(main, url));
    // So the app sends the user to the package's store page instead.
    assertEquals("market://details?id=com.example.pay", shadowOf(main).getNextStartedActivity().getDataString());
    shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, web);
    // Once the package also handles https, the same link opens its target directly.
    assertTrue(open(main, url));
    assertEquals("https://pay.example.com/start", shadowOf(main).getNextStartedActivity().getDataString());
  }

  private static IntentFilter viewFilter(String scheme) {
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme(scheme);
    return filter;
  }

  @Test
  public void ispWithoutItsAppOffersTheInstall() {
    MainActivity main = startMain();
    shadowOf(main.getApplication()).checkActivities(true);
    // No activity handles this scheme, so the app offers an install in a dialog.
    assertTrue(open(main, "ispmobile://TID=1"));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("설치", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", lastUrl(main));
    // Choosing install loads the download page into the WebView and finishes the activity.
    assertTrue(main.isFinishing());
  }

  @Test
  public void ownLinksStayInTheWebViewOthersOpenTheBrowser() {
    MainActivity main = startMain();
    // A link under MAIN_URL is loaded into the same WebView and starts no activity.
    assertTrue(open(main, Constants.MAIN_URL + "/order"));
    assertEquals(Constants.MAIN_URL + "/order", lastUrl(main));
    assertNull(shadowOf(main).getNextStartedActivity());
    // A link to any other host becomes an ACTION_VIEW intent and leaves the loaded URL unchanged.
    assertTrue(open(main, "https://example.com/b"));
    assertEquals(Constants.MAIN_URL + "/order", lastUrl(main));
    assertEquals("https://example.com/b", shadowOf(main).getNextStartedActivity().getDataString());
  }

  @Test
  public void certificationWindowAnswersThePage() throws Exception {
    MainActivity main = startMain();
    Intent result = openWindow(main, "request_certification_result", "홍길동", "01012345678", "M", "19900101", "A1");
    assertEquals("CERTIFICATION", result.getStringExtra("WEB_TYPE"));
    // Hands the window's result back to MainActivity as if WebVIewActivity had returned it.
    shadowOf(main).receiveResult(WebVIewActivity.getStartIntent(main, Constants.MAIN_URL + "/cert"), Activity.RESULT_OK, result);
    idle();
    // The five certification extras are passed, quoted and in order, to the page function named
    // exactly as shown.
    assertEquals("javascript:api_reponse_open_window_data('홍길동','01012345678','M','19900101','A1')", lastUrl(main));
  }

  @Test
  public void payWindowResultCallsNoScript() throws Exception {
    MainActivity main = startMain();
    Intent result = openWindow(main, "request_pay_result");
    assertEquals("PAY", result.getStringExtra("WEB_TYPE"));
    shadowOf(main).receiveResult(WebVIewActivity.getStartIntent(main, Constants.MAIN_URL + "/cert"), Activity.RESULT_OK, result);
    idle();
    // A PAY result runs no script, so the last loaded URL is still the start URL.
    assertEquals(Constants.MAIN_URL + "?app_yn=Y&user_idx=", lastUrl(main));
  }

  /** Opens the window from the bridge, lets its page answer through its own bridge, returns its result. */
  private static Intent openWindow(MainActivity main, String answer, Object... args) throws Exception {
    // Because Robolectric does not launch the window, it is built from the started intent after
    // checking the WEB_VIEW request code and the URL it loads.
    bridge(webView(main), "request_open_window", Constants.MAIN_URL + "/cert");
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(Constants.WEB_VIEW, started.requestCode);
    WebVIewActivity window = Robolectric.buildActivity(WebVIewActivity.class, started.intent).setup().get();
    WebView view = window.findViewById(R.id.web_view);
    assertEquals(Constants.MAIN_URL + "/cert", shadowOf(view).getLastLoadedUrl());
    bridge(view, answer, args);
    // The bridge method must set RESULT_OK and call finish, which the asserts here check.
    assertTrue(window.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
    return shadowOf(window).getResultIntent();
  }

  @Test
  public void pushKeyIsSavedAndHandedToThePage() throws Exception {
    MainActivity main = startMain();
    bridge(webView(main), "request_device_gcmkey");
    idle();
    // The bridge must store a non-empty token under FCM_TOKEN and pass it to the page as the
    // script's second argument.
    String token = Prefs.getString(Constants.FCM_TOKEN, "");
    assertFalse(token.isEmpty());
    assertEquals("javascript:api_reponse_device_gcmkey('A','" + token + "')", lastUrl(main));
  }
}
