/*
 * Base screen that fixes the order of setup for every subclass. It records itself as mActivity,
 * sets the layout the subclass returns, binds its @BindView fields with ButterKnife, and only then
 * calls initLayout and initRequest. Helpers give subclasses a slide-animated start, a long
 * Snackbar over the content root, and a one-button alert that cannot be dismissed.
 */
package evtevex.chorecare.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import butterknife.ButterKnife;

public abstract class EvtevexActivity extends AppCompatActivity {

    // ===========================================================
    // Fields
    // ===========================================================
    protected Activity mActivity;

    public enum TRANS { PUSH }

    public interface DialogEventListener {
        /**
         * Called when the alert's only button is pressed; the dialog closes itself on that click.
         */
        void onReceivedEvent();
    }

    // ===========================================================
    // Constructors/initLayout/initRequest
    // ===========================================================
    protected abstract int inflateLayout();

    protected abstract void initLayout();

    protected abstract void initRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(inflateLayout());
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set. It must also come before initLayout, which uses the bound fields.
        ButterKnife.bind(this);

        initLayout();
        initRequest();
    }

    // ===========================================================
    // Custom Methods
    // ===========================================================
    public void startActivity(Intent pIntent, TRANS pTrans) {
        // A request code of -1 means no result is delivered back, so this is a plain start with
        // the animation.
        startActivityForResult(pIntent, -1, pTrans);
    }

    public void startActivityForResult(Intent pIntent, int pRequestCode, TRANS pTrans) {
        startActivityForResult(pIntent, pRequestCode);
        // Applied right after the start, so the new screen slides in from the left and the current
        // one slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void showSnackBar(String pMessage) {
        Snackbar.make(findViewById(android.R.id.content), pMessage, Snackbar.LENGTH_LONG).show();
    }

    public void showAlertDialog(String pMessage, String pPositiveText, final DialogEventListener pListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(pMessage)
                .setCancelable(false)
                .setPositiveButton(pPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        pListener.onReceivedEvent();
                    }
                })
                .show();
    }
}
