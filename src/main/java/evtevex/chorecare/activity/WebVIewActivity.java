/*
 * Full-screen web window that loads the URL passed in its start intent and lets the page hand back
 * a result through a script object named evtevex. When the page calls a bridge method, the screen
 * sets RESULT_OK with an intent whose WEB_TYPE extra tells the caller which flow finished, then
 * closes itself. Back first walks the page history and leaves the screen only when no history is
 * left.
 */
package evtevex.chorecare.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import evtevex.chorecare.R;

import timber.log.Timber;

// 본인인증 / 결제 창
public class WebVIewActivity extends EvtevexActivity {

    // ===========================================================
    // Fields
    // ===========================================================
    @BindView(R.id.web_view) WebView mWebView;

    // ===========================================================
    // Constructors/initLayout/initRequest
    // ===========================================================
    @Override protected int inflateLayout() {
        return R.layout.activity_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override protected void initLayout() {
        // The bridge methods can only be reached from page script, so script must be on before the
        // page loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new WindowBridge(), "evtevex");
        // Loading comes last so the bridge is already registered when the page's first script
        // runs.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override protected void initRequest() {

    }

    public static Intent getStartIntent(Context pContext, String pUrl) {
        // The extra key here must match the one initLayout reads. A caller that wants the bridge's
        // result has to start this screen for a result.
        return new Intent(pContext, WebVIewActivity.class).putExtra("url", pUrl);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // ===========================================================
    // Bridge : 창의 결과를 돌려주고 닫는다
    // ===========================================================
    private class WindowBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void request_certification_result(String pName, String pPhone, String pGender, String pBirth, String pAuthCode) {
            Timber.i("[Bridge][request_certification_result] name : " + pName);

            setResult(RESULT_OK, new Intent()
                    .putExtra("WEB_TYPE", "CERTIFICATION")
                    .putExtra("member_name", pName)
                    .putExtra("member_phone", pPhone)
                    .putExtra("member_gender", pGender)
                    .putExtra("member_birth", pBirth)
                    .putExtra("auth_code", pAuthCode));
            finish();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void request_pay_result() {
            Timber.i("[Bridge][request_pay_result]");

            setResult(RESULT_OK, new Intent().putExtra("WEB_TYPE", "PAY"));
            finish();
        }
    }
}
