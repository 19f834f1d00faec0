/*
 * Shows a web page in a WebView: the "SelectedURL" extra becomes the toolbar title and the
 * "WebViewURL" extra is loaded. The back button and the back key both go through goBackOrFinish,
 * which steps back through the page history before finishing the screen.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evdenor.xnappsalesng.khz.R;

public class WebViewActivity extends BaseNavigationActivity {

    public WebView webView;
    public String url;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "PolicyUrl", Log.VERBOSE, "TRACE", false);
            setActionBar(null,
                    getIntent().getStringExtra("SelectedURL"), 0, 0);
            // initVariable must run before loadPage, which reads webView; if the view is not
            // found, webView stays null and loadPage's exception is logged.
            initVariable();
            loadPage();
            registerInstanceReceiver(WebViewActivity.class.getSimpleName());
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex,
                    WebViewActivity.class.getSimpleName(), true);
        }
    }

    //Initialize variables
    private void initVariable() {
        try {
            // Assign views
            webView = findViewById(R.id.webViewURl);
        } catch (Exception e) {
            AppLogger.logException("initVariable", e,
                    "WebViewURL", true);
        }
    }

    public final void loadPage() {
        try {
            AppLogger.trace("loadURL ", "WebViewURL", Log.VERBOSE, "TRACE", false);
            url = (getIntent().getStringExtra("WebViewURL"));
            // Both settings are applied before loadUrl, so the first page loads with them.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl(url);
        } catch (Exception e) {
            AppLogger.logException("loadURL", e, "WebViewURL", true);
        }
    }

    //Back icon click
    public final void goBackOrFinish() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } catch (Exception e) {
            AppLogger.logException("setBackView", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            goBackOrFinish();
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only ACTION_DOWN of the back key is consumed; a held key repeats ACTION_DOWN, so
            // each repeat steps back one more page. Other keys and actions reach super.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        goBackOrFinish();
                        return true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, getClass().getSimpleName(), true);
        }
        return super.onKeyDown(keyCode, event);
    }
}
