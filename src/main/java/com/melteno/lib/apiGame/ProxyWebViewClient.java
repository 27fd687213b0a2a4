/*
 * Serves GET subresources from configured hosts out of an on-disk cache, fetching misses with
 * OkHttp and storing them on a background thread. shouldInterceptRequest filters by host, method,
 * scheme and path, then serves an unexpired CacheEntry if one exists. Otherwise fetchFromNetwork
 * replays the request with the WebView's headers, returns the body, and hands it to saveToCache,
 * which writes the body file and a metadata file named by CacheUtils' URL hash.
 * shouldOverrideUrlLoading lets web and file schemes load in place and sends other schemes to
 * external apps.
 */
package com.melteno.lib.apiGame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProxyWebViewClient extends WebViewClient {

    final static String TAG = ProxyWebViewClient.class.getSimpleName();

    OkHttpClient _httpClient;

    File _cacheDir;

    Activity _activity;

    /**
     * Empty until setCacheDomains is called, so by default no request is intercepted.
     */
    private Set<String> _cacheDomains = new HashSet<>();

    public void setCacheDomains(Set<String> cacheDomains) {
        if (cacheDomains != null) {
            // Replaces the previous set rather than merging with it; the caller's set is copied
            // into this one.
            this._cacheDomains.clear();
            this._cacheDomains.addAll(cacheDomains);
        }
    }

    public ProxyWebViewClient(Activity activity) {
        this._activity = activity;
        // Cache files live in a subdirectory of the activity's cache directory, created here if it
        // is missing.
        this._cacheDir = new File(activity.getCacheDir(), CacheConfig.CACHE_DIR_NAME);
        if (!this._cacheDir.exists()) {
            this._cacheDir.mkdirs();
        }
        this._httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isNormalUrlLoad = false;
        // A case-sensitive prefix test on the raw URL string.
        for (String scheme: new String[]{"http:", "https:", "file:", "ws:", "wss:"}) {
            if (url.startsWith(scheme)) {
                isNormalUrlLoad = true;
                break;
            }
        }
        if (isNormalUrlLoad) {
            Log.i(TAG, "shouldOverrideUrlLoading: 正常的URL "+url);
            // Returning false lets the WebView load the URL itself.
            return false;
        } else {
            Log.i(TAG, "shouldOverrideUrlLoading: 尝试Intent处理"+url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                _activity.startActivity(intent);
            } catch (Exception ex) {
                Log.i(TAG, "shouldOverrideUrlLoading: 手机不存在该应用 "+url);
                Toast.makeText(_activity, "The application is not installed.", Toast.LENGTH_SHORT).show();
            }
            // True in both branches, so the WebView never tries to load a custom-scheme URL, even
            // when no app handles it.
            return true;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {

            // host 不是配置中的就直接不处理; only GET is handled, since the request body can't be read here
            String host = request.getUrl().getHost();
            if (host == null || !_cacheDomains.contains(host) || !"GET".equals(request.getMethod())) {
                return super.shouldInterceptRequest(view, request);
            }

            String urlStr = request.getUrl().toString();

            // 排除 WebSocket 协议
            if (urlStr.startsWith("ws://") || urlStr.startsWith("wss://")) {
                return super.shouldInterceptRequest(view, request);
            }

            // 获取路径并检查扩展名
            String path = request.getUrl().getPath();
            // HTML documents and directory-style paths always load live, so only subresources are
            // cached. For example, /game/ and /game/index.html pass through, while /game/main.js
            // does not.
            if (path != null && (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith("/"))) {
                return super.shouldInterceptRequest(view, request);
            }

            // 尝试从缓存获取
            CacheEntry cacheEntry = CacheEntry.fromUrl(urlStr, _cacheDir);
            // An entry whose cache file cannot be opened falls through to the network, which
            // rewrites both files.
            if (cacheEntry != null && !cacheEntry.isExpired()) {
                WebResourceResponse r = createResponseFromCache(cacheEntry);
                if (r != null) {
                    Log.i(TAG, "shouldInterceptRequest: 缓存命中 " + urlStr);
                    return r;
                }
                Log.e(TAG, "shouldInterceptRequest: 缓存文件读取失败 " + urlStr);
            }

            // A null result here, from a non-2xx response or an error, makes the WebView load the
            // request itself.
            return fetchFromNetwork(urlStr, request);

        } catch (Exception e) {
            Log.e(TAG, "shouldInterceptRequest error", e);
            // Any exception, including one from reading metadata, falls back to the WebView's
            // normal loading.
            return super.shouldInterceptRequest(view, request);
        }
    }

    private WebResourceResponse createResponseFromCache(CacheEntry entry) {
        try {
            File cacheFile = entry.getCacheFile(_cacheDir);
            // The open stream passes to the returned response and is not closed here.
            final FileInputStream cis = new FileInputStream(cacheFile);
            if (entry.encoding == null) {
                return new WebResourceResponse(entry.mimeType, null, cis);
            } else {
                return new WebResourceResponse(entry.mimeType, entry.encoding, cis);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating response from cache for " + entry.url, e);
            return null;
        }
    }

    private WebResourceResponse fetchFromNetwork(String url, WebResourceRequest request) {

        Log.i(TAG, "fetchFromNetwork: 从网络获取资源 "+url);

        try {
            Request.Builder requestBuilder = new Request.Builder().url(url);

            // 添加请求头
            for (String headerName : request.getRequestHeaders().keySet()) {
                // Forwards each header the WebView supplied for this request.
                requestBuilder.addHeader(headerName, request.getRequestHeaders().get(headerName));
            }

            Request okReq = requestBuilder.build();
            // Blocking is allowed here because shouldInterceptRequest is called off the UI thread;
            // the client's 15 s connect and 30 s read timeouts bound the wait.
            Response response = _httpClient.newCall(okReq).execute();

            if (response.isSuccessful() && response.body() != null) {
                // The body is read into memory once; the same array feeds both the cache writer
                // and the returned stream.
                byte[] responseData = response.body().bytes();

                // 异步保存到缓存
                saveToCacheAsync(url, response, responseData);

                // 解析 Content-Type 获取编码信息
                String contentType = response.header("Content-Type", "text/html");
                String encoding = "UTF-8";
                // For 'text/css; charset=utf-8' this gives encoding 'utf-8' and type 'text/css'.
                // Without a charset, the whole header is used as the MIME type and the encoding
                // stays UTF-8.
                if (contentType.contains("charset=")) {
                    int charsetIndex = contentType.indexOf("charset=");
                    encoding = contentType.substring(charsetIndex + 8);
                    contentType = contentType.substring(0, contentType.indexOf(";")).trim();
                }

                // 返回新的 WebResourceResponse
                return new WebResourceResponse(contentType, encoding, new ByteArrayInputStream(responseData));
            }
            // Unsuccessful responses are closed and yield null.
            response.close();
        } catch (Exception e) {
            Log.e(TAG, "fetchFromNetwork error for " + url, e);
        }
        return null;
    }

    private void saveToCacheAsync(String url, Response response, byte[] responseData) {
        // One new thread per cached response; a failure is only logged and does not affect the
        // response already returned.
        new Thread(() -> {
            try {
                saveToCache(url, response, responseData);
            } catch (Exception e) {
                Log.e(TAG, "saveToCacheAsync error for " + url, e);
            }
        }).start();
    }

    private void saveToCache(String url, Response response, byte[] responseData) throws IOException {
        // 生成缓存文件名
        File[] cacheAndMetaFile = CacheUtils.getCacheAndMetaFileByUrl(url, _cacheDir);

        File cacheFile = cacheAndMetaFile[0];
        File cacheMetaFile = cacheAndMetaFile[1];

        // 保存响应数据, written aside and then renamed, so a reader of the old file never sees a partial one
        File tmpFile = File.createTempFile(cacheFile.getName(), ".tmp", _cacheDir);
        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
            fos.write(responseData);
        }
        tmpFile.renameTo(cacheFile);

        // 创建并保存缓存元数据
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.timestamp = CacheUtils.getTimestamp();
        cacheEntry.url = url;
        String contentType = response.header("Content-Type", "");
        // For 'text/css; charset=utf-8', mimeType becomes 'text/css' and encoding becomes 'utf-8';
        // an absent header gives an empty mimeType and UTF-8.
        cacheEntry.mimeType = contentType.split(";")[0].trim();
        cacheEntry.encoding = contentType.contains("charset=") ? contentType.substring(contentType.indexOf("charset=") + 8) : "UTF-8";
        cacheEntry.contentSize = responseData.length;
        // The cache file name minus its '.cache' suffix, which is the URL hash.
        cacheEntry.hashName = CacheUtils.getFileNameWithoutExtension(cacheFile);

        // 解析 max-age
        parseMaxAge(cacheEntry, response);

        // 保存元数据
        cacheEntry.saveToFile(cacheMetaFile);
    }

    private void parseMaxAge(CacheEntry cacheEntry, Response response) {
        String cacheControl = response.header("Cache-Control");
        if (cacheControl != null && cacheControl.contains("max-age=")) {
            // For 'public, max-age=3600, must-revalidate', the text after 'max-age=' is '3600,
            // must-revalidate', which the comma cut reduces to '3600'.
            int maxAgeIndex = cacheControl.indexOf("max-age=") + 8;
            String maxAgeStr = cacheControl.substring(maxAgeIndex);

            // 处理可能的其他指令，如 "max-age=3600, public"
            int commaIndex = maxAgeStr.indexOf(',');
            if (commaIndex > 0) {
                maxAgeStr = maxAgeStr.substring(0, commaIndex);
            }

            try {
                cacheEntry.maxAge = Long.parseLong(maxAgeStr.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Invalid max-age value: " + maxAgeStr, e);
                // An unparsable value is stored as 0.
                cacheEntry.maxAge = 0;
            }
        }
    }

}
