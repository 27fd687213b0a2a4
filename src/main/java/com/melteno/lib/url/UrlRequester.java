/*
 * Keeps one lazily created UrlRequester, which holds one OkHttpClient for every request it makes.
 * doGet and doPost build a GET or POST Request and both pass it to doRequest. doRequest queues the
 * request asynchronously, so the outcome reaches the caller only through the supplied OkHttp
 * Callback, never as a return value.
 */
package com.melteno.lib.url;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UrlRequester {

    static final String TAG = UrlRequester.class.getSimpleName();
    private static UrlRequester _instance = null;
    private final OkHttpClient _httpClient;

    public static UrlRequester instance() {
        if (_instance == null) {
            _instance = new UrlRequester();
        }
        return _instance;
    }

    private UrlRequester() {
        _httpClient = new OkHttpClient();
    }

    void doGet(String url, Callback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        doRequest(request, callback);
    }

    void doPost(String url, String content, String contentType, Callback callback) {
        // MediaType.parse returns null when contentType cannot be parsed, and the body is then
        // created with no media type.
        RequestBody body = RequestBody.create(content, MediaType.parse(contentType));
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        Request request = builder.build();
        doRequest(request, callback);
    }

    void doRequest(Request request, Callback callback) {
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, not on the
        // caller's thread.
        _httpClient.newCall(request).enqueue(callback);
    }

}
