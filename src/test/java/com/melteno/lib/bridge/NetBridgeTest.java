/*
 * Runs the download, GET and POST callees against a local MockWebServer and checks the script
 * answers they send back. The server replays its queued responses in request order. The last step
 * shuts it down to show how a failed connection is reported.
 */
package com.melteno.lib.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melteno.app.AppActivity;
import com.melteno.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NetBridgeTest {

    @Test
    public void downloadSavesFileAndAnswersTrue() throws Exception {
        AppActivity app = TestSupport.startApp();
        MockWebServer server = new MockWebServer();
        // The first request gets the file body and the second gets a 404.
        server.enqueue(new MockResponse().setBody("file data"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        server.start();
        File out = new File(app.getCacheDir(), "d.bin");
        CalleeWrapper.downlaodCallee.call(7, server.url("/d.bin").toString(), out.getPath());
        // Escaped quotes become single quotes, so the checks can use plain substrings.
        String script = TestSupport.awaitScript("onAsyncDownload").replace("\\\"", "'");
        assertTrue(script, script.contains("'session':7") && script.contains("'result':true"));
        assertEquals("file data", new String(Files.readAllBytes(out.toPath()), "UTF-8"));

        CalleeWrapper.downlaodCallee.call(8, server.url("/none").toString(), new File(app.getCacheDir(), "none").getPath());
        script = TestSupport.awaitScript("session\\\":8").replace("\\\"", "'");
        // A 404 download answers false.
        assertTrue(script, script.contains("'result':false"));
        server.shutdown();
    }

    @Test
    public void getAndPostAnswerTheCallbackCode() throws Exception {
        TestSupport.startApp();
        MockWebServer server = new MockWebServer();
        // Byte 0xff is not valid UTF-8, so the body must travel as Base64: 0xff 'h' 'i' becomes
        // "/2hp". A 404 still has errCode 0, with the status in httpCode.
        server.enqueue(new MockResponse().setResponseCode(404).setBody(new Buffer().write(new byte[] {(byte) 0xff, 'h', 'i'})));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("ok"));
        server.start();
        CalleeWrapper.doGetCallee.call(server.url("/g?q=1").toString(), 5);
        TestSupport.awaitScript("(5,{\"errCode\":0,\"httpCode\":404,\"responseB64\":\"/2hp\"})}");
        assertEquals("GET /g?q=1 HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());

        CalleeWrapper.doPostCallee.call(server.url("/p").toString(), "a=1", "text/plain", 6);
        // The body "ok" is Base64 "b2s=".
        TestSupport.awaitScript("(6,{\"errCode\":0,\"httpCode\":201,\"responseB64\":\"b2s=\"})}");
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("a=1", post.getBody().readUtf8());
        // The request goes out with "; charset=utf-8" added to the given type.
        assertEquals("text/plain; charset=utf-8", post.getHeader("Content-Type"));
        server.shutdown();

        // Nothing listens on the closed server's port any more.
        CalleeWrapper.doGetCallee.call(server.url("/g").toString(), 8);
        CalleeWrapper.doPostCallee.call(server.url("/p").toString(), "", "text/plain", 9);
        // A failed connection answers errCode -1 with a message and no httpCode.
        TestSupport.awaitScript("(8,{\"errCode\":-1,\"errMsg\":\"Request failed.\"})}");
        TestSupport.awaitScript("(9,{\"errCode\":-1,\"errMsg\":\"Request failed.\"})}");
    }
}
