/*
 * WebView subclass that every constructor sets up through init: JavaScript and DOM storage on,
 * wide-viewport layout, default cache mode, and page debugging tied to the app's debuggable flag.
 * It also registers a JavaScript object named apiGame, whose methods close the game or show or
 * hide a quit button on the hosting activity. Resource loading goes through a ProxyWebViewClient
 * created in init, and setCacheDomains passes the set of hosts it may cache on to that client.
 */
package com.melteno.lib.apiGame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Set;

public class PlayWebView extends WebView {

    final static String TAG = PlayWebView.class.getSimpleName();

    ProxyWebViewClient _webViewClient;

    /**
     * Relies on init having created _webViewClient, which each constructor does; a null set leaves
     * the client's current domains unchanged.
     */
    public void setCacheDomains(Set<String> cacheDomains) {
        this._webViewClient.setCacheDomains(cacheDomains);
    }

    public PlayWebView(Context context) {
        super(context);
        init();
    }

    public PlayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlayWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void initCacheSettings(WebSettings webSettings) {
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void openWebViewDebug() {
        // Remote debugging of page content is turned on only when the app is built debuggable, and
        // the setting is global for all WebViews in the process.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        WebSettings webSettings = getSettings();

        // can't support zoom now
        webSettings.setSupportZoom(false);

        // enable DOM storage API
        webSettings.setDomStorageEnabled(true);

        // enable javascript
        webSettings.setJavaScriptEnabled(true);

        initCacheSettings(webSettings);

        webSettings.setLoadWithOverviewMode(true);
        // 加载了的图片资源将会自动适应屏幕显示
        webSettings.setLoadsImagesAutomatically(true);
        // 支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 设置屏幕适应策略
        webSettings.setUseWideViewPort(true);

        // remove searchBoxJavaBridge_ vulnerability
        try {
            // Called by reflection, so an API level without this method only logs in the catch
            // below.
            Method method = this.getClass().getMethod("removeJavascriptInterface", String.class);
            method.invoke(this, "searchBoxJavaBridge_");
        } catch (Exception ex) {
            Log.d(TAG, "This API level do not support `removeJavascriptInterface`");
        }

        addBridgeInterface();

        setWebChromeClient(new MyWebChromeClient());

        openWebViewDebug();

        // The cast needs the view to be created with an Activity context; any other context throws
        // ClassCastException while constructing.
        this._webViewClient = new ProxyWebViewClient((Activity) this.getContext());

        setWebViewClient(this._webViewClient);
    }

    void addBridgeInterface() {

        // Pages call these as apiGame.closeGame() and so on. The WebView invokes them on a
        // background thread, so each one posts its work to the UI thread before touching the
        // activity. Each also casts the context to ApiGamePlayActivity, so the bridge works only
        // inside that activity.
        this.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void closeGame() {
                Log.i(TAG, "closeGame");
                final ApiGamePlayActivity activity = (ApiGamePlayActivity) PlayWebView.this.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
            @JavascriptInterface
            public void showQuitButton() {
                Log.i(TAG, "showQuitButton");
                final ApiGamePlayActivity activity = (ApiGamePlayActivity) PlayWebView.this.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showQuitButton();
                    }
                });
            }
            @JavascriptInterface
            public void hideQuitButton() {
                Log.i(TAG, "hideQuitButton");
                final ApiGamePlayActivity activity = (ApiGamePlayActivity) PlayWebView.this.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideQuitButton();
                    }
                });
            }
        }, "apiGame");
    }

    /**
     * Overrides nothing, so page UI callbacks keep WebChromeClient's default behaviour.
     */
    static class MyWebChromeClient extends WebChromeClient {
    }
}
