/*
 * Tests the photo upload path end to end: a bridge call from the page opens ImagePickerDialog, and
 * its album button starts an ACTION_GET_CONTENT activity for a result. The test answers that
 * request with a generated JPEG and then waits until the web view loads the page's javascript
 * callback carrying the stored file's path. The upload helper decodes that stored file so that its
 * size shows how the image was scaled and turned. A further case drives the same dialog from the
 * web view's file chooser instead of the bridge.
 */
package evtevex.chorecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import com.sun.net.httpserver.HttpServer;
import evtevex.chorecare.activity.MainActivity;
import evtevex.chorecare.utils.ImagePickerDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PhotoUploadTest extends AppTestBase {
  /**
   * The loaded URL starts with this prefix once an upload succeeds, and the stored path follows
   * it.
   */
  private static final String CALL = "javascript:api_reponse_file_upload('";

  /**
   * Compresses a blank bitmap to a JPEG at quality 90, then writes the orientation tag into the
   * finished file, so each test controls the EXIF rotation the app has to apply.
   */
  private File jpeg(int width, int height, int orientation) throws Exception {
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    ExifInterface exif = new ExifInterface(file.getPath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
    exif.saveAttributes();
    return file;
  }

  /** Bridge call, album button, the picked file handed back as the picker's result. */
  private static void pick(MainActivity main, File picked) throws Exception {
    bridge(webView(main), "api_file_upload");
    ((ImagePickerDialog) ShadowDialog.getLatestDialog()).mAlbumButton.performClick();
    // This takes the started request off the shadow's queue; receiveResult needs that same intent
    // so the result is matched to its request.
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
    shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
  }

  /** Uploads through the job and answers the size of the image that the server stored. */
  private static String upload(MainActivity main, File picked) throws Exception {
    pick(main, picked);
    waitUntil(() -> lastUrl(main).startsWith(CALL));
    // Removes the prefix and the two closing characters "')", so
    // "javascript:api_reponse_file_upload('/x/upload1.jpg')" yields "/x/upload1.jpg".
    String path = lastUrl(main).substring(CALL.length(), lastUrl(main).length() - 2);
    Bitmap stored = BitmapFactory.decodeFile(path);
    return stored.getWidth() + "x" + stored.getHeight();
  }

  @Test
  public void pickedPhotoIsUploadedAndHandedToThePage() throws Exception {
    // 800 pixels wide is under the 1000 limit, so the size comes back unchanged.
    assertEquals("800x600", upload(startMain(), jpeg(800, 600, ExifInterface.ORIENTATION_NORMAL)));
  }

  @Test
  public void photoIsShrunkTo1000pxWideAndTurnedByItsExif() throws Exception {
    // 2400x1200 scaled to width 1000 gives 1200*1000/2400 = 500 high.
    assertEquals("1000x500", upload(startMain(), jpeg(2400, 1200, ExifInterface.ORIENTATION_NORMAL)));
    // 1500x1125 scaled to width 1000 is 1000x750, and the 90 degree turn swaps that to 750x1000;
    // turning first would give 1000x1333, so this expects scaling before rotation.
    assertEquals("750x1000", upload(startMain(), jpeg(1500, 1125, ExifInterface.ORIENTATION_ROTATE_90)));
  }

  @Test
  public void failedUploadShowsTheError() throws Exception {
    // First failure kind: nothing answers, because the base class's server is stopped.
    server.stop();
    MainActivity main = startMain();
    pick(main, jpeg(400, 300, ExifInterface.ORIENTATION_NORMAL));
    assertErrorShown(main);
    // Second failure kind: localhost:8080 answers every path with status 500 and no body (length
    // -1).
    HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
    failing.createContext("/", exchange -> exchange.sendResponseHeaders(500, -1));
    failing.start();
    try {
      main = startMain();
      pick(main, jpeg(400, 300, ExifInterface.ORIENTATION_NORMAL));
      assertErrorShown(main);
    } finally {
      // Stopping the server in finally frees the port for later tests, even when an assertion
      // fails.
      failing.stop(0);
    }
  }

  @Test
  public void fileInputOffersCameraAndAlbumAndGetsThePickedFile() throws Exception {
    MainActivity main = startMain();
    List<Uri> given = new ArrayList<>();
    // Calls the chrome client directly, with a callback that collects the URIs handed back and
    // null file chooser parameters.
    shadowOf(webView(main)).getWebChromeClient().onShowFileChooser(webView(main), uris -> given.addAll(Arrays.asList(uris)), null);
    ImagePickerDialog dialog = (ImagePickerDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The camera request is taken off the queue here, so the next queued request read afterwards
    // is the album's.
    dialog.mCameraButton.performClick();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    dialog.mAlbumButton.performClick();
    ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
    Uri picked = Uri.fromFile(jpeg(400, 300, ExifInterface.ORIENTATION_NORMAL));
    shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
    // The chooser callback receives exactly the one picked URI.
    assertEquals(Arrays.asList(picked), given);
    // Picking through the file chooser also completes an upload.
    waitUntil(() -> lastUrl(main).startsWith(CALL));
  }
}
