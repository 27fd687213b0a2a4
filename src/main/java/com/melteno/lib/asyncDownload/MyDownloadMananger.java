/*
 * Downloads a URL to a file path on OkHttp's background threads and reports each result to script
 * code through Utils.onNativeCallScript under the name onAsyncDownload. The static download method
 * is the entry point and reaches a singleton created on first use, whose client has 10-second
 * connect, read and write timeouts. The session number passed in comes back with the result, so
 * the script can match callbacks to requests.
 */
package com.melteno.lib.asyncDownload;

import android.util.Log;

import com.melteno.lib.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyDownloadMananger {

    private static final String TAG = MyDownloadMananger.class.getName();

    static final String CALLBACK_NAME = "onAsyncDownload";

    private static MyDownloadMananger instace = null;

    private long HTTP_TIME_OUT = 10;

    private OkHttpClient okHttpClient = null;

    private MyDownloadMananger() {
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    public static MyDownloadMananger getInstance() {
        // Created on the first call and reused afterwards.
        if (instace == null) {
            instace = new MyDownloadMananger();
        }
        return instace;
    }

    static <T> void callbackResult(int session, T result) {
        Map<String, Object> callbackRet = new HashMap<>();
        // For session 7 succeeding, the map holds session=7 and result=true, and Utils.map2json
        // converts it before the call.
        callbackRet.put("session", session);
        callbackRet.put("result", result);
        Utils.onNativeCallScript(CALLBACK_NAME, Utils.map2json(callbackRet));
    }

    public static void download(int session, String url, String savePath) {
        Log.v(TAG, "download: js调用下载文件session:"+session +" url:"+url);
        getInstance().downloadFile(session, url, savePath);
    }


    public void downloadFile (int session, String url, String savePath) {

        // The session is attached as the request tag, while the callbacks use the captured session
        // parameter directly.
        Request request = new Request.Builder().url(url).get().tag(session).build();

        okHttpClient.newCall(request).enqueue(new FileDownloadCallback(savePath) {

            @Override
            public void onFinish(File file) {
                Log.v(TAG, "onFinish: session:" + session);
                // Invoked on an OkHttp thread, so the script callback is made from that thread,
                // not the main thread.
                callbackResult(session, true);
            }

            @Override
            public void onError(Exception e) {
                Log.v(TAG, "onError: session:" + session);
                callbackResult(session, false);
            }

        });
    }

}
