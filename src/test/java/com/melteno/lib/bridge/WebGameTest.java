/*
 * Robolectric tests for the web game screen. play() starts the app, runs the callee, finds the
 * ApiGamePlayActivity intent among the started activities and builds that activity with a fixed
 * webview size. fetch() calls the webview client's shouldInterceptRequest directly with a
 * synthetic request and returns the body, or null when the client does not intercept. The tests
 * cover three areas: which requests are cached, where the quit button sits and how exit is
 * confirmed, and the script interface that shows and hides the button.
 */
package com.melteno.lib.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melteno.app.AppActivity;
import com.melteno.app.R;
import com.melteno.app.TestSupport;
import com.melteno.lib.apiGame.ApiGamePlayActivity;
import com.melteno.lib.apiGame.CacheConfig;
import com.melteno.lib.apiGame.CacheUtils;
import com.melteno.lib.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WebGameTest {

    /**
     * play() loads this URL, and the first test checks that it was the last URL the webview
     * loaded.
     */
    static final String URL = "http://game.test/index.html";

    /** Starts the game through the 1600 callee, with the webview 2400x1080 before its first layout. */
    static ApiGamePlayActivity play(boolean fix, boolean noQuit, String domains) {
        AppActivity app = TestSupport.startApp();
        CalleeWrapper.apiPlayGameCallee.call(URL, fix, noQuit, domains);
        // Running the queued main-looper tasks records the started activity before the loop below
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Other activities may start first, so those intents are skipped. If the game intent never
        // comes, getNextStartedActivity gives null and the loop throws.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(ApiGamePlayActivity.class.getName()));
        // The activity is only created here, so the size set below is in place before start and
        // resume run the first layout.
        ActivityController<ApiGamePlayActivity> c = Robolectric.buildActivity(ApiGamePlayActivity.class, intent).create();
        View web = c.get().findViewById(R.id.webview);
        // With left and top at 0, this gives a width of 2400 and a height of 1080. The 240 offset
        // the quit-button tests expect depends on these sizes.
        web.setRight(2400);
        web.setBottom(1080);
        return c.start().resume().visible().get();
    }

    static String fetch(WebView web, String url) throws Exception {
        return fetch(web, "GET", url);
    }

    static String fetch(WebView web, String method, String url) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The synthetic request uses the given method, has empty headers and is not for the main
        // frame.
        android.webkit.WebResourceResponse r = client.shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        // A null response means the client left the request to the webview.
        if (r == null) {
            return null;
        }
        try (InputStream in = r.getData()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void gameLoadsUrlAndCachesListedHosts() throws Exception {
        ApiGamePlayActivity a = play(false, false, "x.test, 127.0.0.1;y.test");
        WebView web = a.findViewById(R.id.webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("var a;").setHeader("Cache-Control", "max-age=3600, public"));
        }
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String js = "http://127.0.0.1:" + server.getPort() + "/a.js";
        assertEquals("var a;", fetch(web, js));
        File meta = CacheUtils.getCacheAndMetaFileByUrl(js, new File(a.getCacheDir(), CacheConfig.CACHE_DIR_NAME))[1];
        // The meta file is checked every 20 ms until it holds "hashName=". The test fails after 10
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!(meta.exists() && new String(Files.readAllBytes(meta.toPath())).contains("hashName="))) {
            assertTrue("no cache meta", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The response's "max-age=3600" header must be stored as the line "maxAge=3600".
        assertTrue(new String(Files.readAllBytes(meta.toPath())).contains("maxAge=3600\n"));
        // This second GET gives the same body without another server request, as the count below
        // shows.
        assertEquals("var a;", fetch(web, js));
        // A POST carries a body that can't be read here, so it goes to the webview untouched.
        assertNull(fetch(web, "POST", js));
        assertNull(fetch(web, "http://127.0.0.1:" + server.getPort() + "/index.html"));
        // The host is unlisted, so the request is not intercepted even though the server is the
        // same.
        assertNull(fetch(web, "http://localhost:" + server.getPort() + "/b.js"));
        // Only the first GET of a.js reached the server.
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void quitButtonSitsOnGameAreaAndBackAsksToExit() {
        // Arguments are fix = true and noQuit = false, with no domain list, so the button shows at
        // once.
        ApiGamePlayActivity a = play(true, false, null);
        View btn = a.findViewById(R.id.floating_button);
        assertEquals(View.VISIBLE, btn.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        // The 16 dp margin converted to pixels for this device's density.
        int m = Tools.dp2px(a, 16);
        assertEquals(240 + m, lp.leftMargin);
        assertEquals(m, lp.topMargin);

        // Back opens the exit dialog. "No" must close the dialog and leave the activity running.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.button_no).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        // Tapping the quit button opens the same dialog, and "yes" finishes the activity.
        btn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noQuitButtonStaysHiddenUntilScriptShowsIt() throws Exception {
        // noQuit = true keeps the button hidden until the script asks for it.
        ApiGamePlayActivity a = play(true, true, "");
        View btn = a.findViewById(R.id.floating_button);
        assertEquals(View.GONE, btn.getVisibility());

        // The activity registers its script interface under the name "apiGame".
        Object api = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("apiGame");
        call(api, "showQuitButton");
        assertEquals(View.VISIBLE, btn.getVisibility());
        // The button shown from script uses the same placement as when it shows at start.
        assertEquals(240 + Tools.dp2px(a, 16), ((FrameLayout.LayoutParams) btn.getLayoutParams()).leftMargin);
        call(api, "hideQuitButton");
        assertEquals(View.GONE, btn.getVisibility());
        call(api, "closeGame");
        assertTrue(a.isFinishing());
    }

    static void call(Object api, String name) throws Exception {
        Method m = api.getClass().getMethod(name);
        // Only methods annotated with @JavascriptInterface can be called from page script, so each
        // method tested must carry the annotation.
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        // Without this, invoking a public method of a class that is not public in another package
        // throws IllegalAccessException.
        m.setAccessible(true);
        m.invoke(api);
        // The interface methods may post their view changes to the main thread, so the queue is
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
