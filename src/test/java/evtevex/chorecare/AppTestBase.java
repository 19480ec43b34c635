/*
 * Base for the Robolectric tests. Each test gets a fresh AppServer on port 8080 that keeps uploads
 * in a temporary folder, and the static alarm left on MainActivity is cleared. Helpers drain the
 * main looper, poll for HTTP answers, start MainActivity, read its WebView, and call the page
 * bridge by reflection as page script would.
 */
package evtevex.chorecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import evtevex.chorecare.activity.MainActivity;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.AppServer;

/** Runs the app under Robolectric with the stand-in server of stubs/ on MAIN_URL. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  protected AppServer server;

  @Before
  public void startServer() throws Exception {
    // mAlarmModel is static, so without this a value set in one test would carry into the next.
    MainActivity.mAlarmModel = null;
    // Port 8080 is the one MAIN_URL points at.
    server = new AppServer(8080, folder.newFolder("uploads"));
  }

  @After
  public void stopServer() {
    server.stop();
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Idles the main looper until the condition holds, for answers that come over HTTP. */
  protected static void waitUntil(Callable<Boolean> condition) throws Exception {
    // Up to 500 rounds with a 10 ms sleep each, so at least about 5 seconds pass before the test
    // fails.
    for (int i = 0; i < 500; i++) {
      idle();
      if (condition.call()) return;
      Thread.sleep(10);
    }
    fail("condition not met in 5 s");
  }

  /** The Snackbar that tells of a failed call to the server. */
  protected static void assertErrorShown(Activity activity) throws Exception {
    // The Snackbar's text view exists only after the failure callback has run on the main looper.
    waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
    TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
    assertEquals(activity.getString(R.string.common_err_api_msg), text.getText().toString());
  }

  protected static MainActivity startMain() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  protected static WebView webView(Activity activity) {
    return activity.findViewById(R.id.main_web_view);
  }

  protected static String lastUrl(Activity activity) {
    return shadowOf(webView(activity)).getLastLoadedUrl();
  }

  /** Calls the page's bridge "evtevex" as the page would. */
  protected static void bridge(WebView view, String name, Object... args) throws Exception {
    Object bridge = shadowOf(view).getJavascriptInterface("evtevex");
    // Every declared method with that name is invoked with the same arguments.
    for (Method method : bridge.getClass().getDeclaredMethods()) {
      if (method.getName().equals(name)) {
        // The bridge class may be private, so access checks are turned off before the call.
        method.setAccessible(true);
        method.invoke(bridge, args);
      }
    }
    // Drains whatever the bridge method posted to the main thread before the caller asserts.
    idle();
  }
}
