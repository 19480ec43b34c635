/*
 * Opens a URL in whichever app handles ACTION_VIEW for it, such as the browser.
 */
package evtevex.chorecare.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Tools {
    public static void openBrowser(Context pContext, String pUrl) {
        pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
    }
}
