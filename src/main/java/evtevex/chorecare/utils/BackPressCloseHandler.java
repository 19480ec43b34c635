/*
 * Two-press exit. The first back press shows a toast and opens a 2-second window, and a second
 * press inside that window finishes the activity.
 */
package evtevex.chorecare.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import evtevex.chorecare.R;

public class BackPressCloseHandler {
    private static final long CLOSE_TIME = 2000;

    private final Activity mActivity;
    private long mBackPressedTime;

    public BackPressCloseHandler(Activity pActivity) {
        mActivity = pActivity;
    }

    // 2초 안에 한번 더 누르면 종료
    public void onBackPressed() {
        long tNow = SystemClock.uptimeMillis();

        // A stored time of 0 means there has been no press yet. For example, presses at 10000 and
        // 11500 ms finish the activity, while presses at 10000 and 12000 ms start a new window.
        if (mBackPressedTime > 0 && tNow - mBackPressedTime < CLOSE_TIME) {
            mActivity.finish();
            return;
        }

        mBackPressedTime = tNow;
        Toast.makeText(mActivity, R.string.common_back_press_close, Toast.LENGTH_SHORT).show();
    }
}
