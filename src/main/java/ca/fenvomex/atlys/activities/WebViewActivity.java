/*
 * Loads the Google My Activity page in a WebView whose client reports progress and completion back
 * to this activity through callbacks. The intent's flag is read once in init, passed to the
 * client, and checked again at completion to decide whether cache, cookies and history are wiped
 * before finish.
 */
package ca.fenvomex.atlys.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.webview.ActivityWebViewClient;
import ca.fenvomex.atlys.webview.ActivityWebViewClientEvents;

public class WebViewActivity extends AppCompatActivity implements ActivityWebViewClientEvents {

    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Read from the intent extra "flag" and false when it is absent; true keeps the session data
     * at completion.
     */
    public boolean flag;

    public static void clearCookies(Context context) {
        // Passing null means no callback is told when removal ends; flush then saves the emptied
        // cookie store.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_activtity);
        init();
    }

    @Override
    public void onStop() {
        Toast.makeText(this, "Cleaning Complete", Toast.LENGTH_LONG).show();
        super.onStop();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        flag = getIntent().getBooleanExtra("flag", false);
        // Remote inspection of web contents is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        ActivityWebViewClient webViewClient = new ActivityWebViewClient(this, this.flag);
        // The JavaScript interface is an inner instance of this same client, so page scripts
        // calling HTMLOUT reach that client's state; it needs JavaScript enabled above.
        webView.addJavascriptInterface(webViewClient.new MyJavascriptInterface(), "HTMLOUT");
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("https://myactivity.google.com/myactivity");
    }

    @Override
    public void onActivityCleanSuccess() {
    }

    @Override
    public void onActivityCleanFailed() {
    }

    @Override
    public void showProgressBar() {
        // The two views swap, so only one of the page and the spinner shows at a time.
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void userSignedIn() {
    }

    @Override
    public void userSignedOut() {
    }

    @Override
    public void activityCompleted() {
        hideProgressBar();
        // Without the flag, the browsing session is wiped before leaving
        if (!flag) {
            webView.clearCache(true);
            clearCookies(this);
            webView.clearHistory();
        }
        finish();
    }
}
