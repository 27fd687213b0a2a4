/*
 * Exposes static GET and POST entry points that forward to the shared UrlRequester. Each outcome
 * goes back to script code as a RequestResult, passed to CallJsUtils under the caller's funcCode.
 * A transport failure gives errCode -1, and an exception while reading or forwarding the response
 * gives -2. A completed exchange gives errCode 0 with the HTTP status and the body in Base64, so a
 * 404 or 500 still arrives with errCode 0 and the script side must inspect httpCode. All of this
 * runs on OkHttp's worker thread, not on the thread that called doGet or doPost.
 */
package com.melteno.lib.url;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.melteno.app.AppActivity;
import com.melteno.lib.myTools.CallJsUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UrlRequesterBridge {
    static final String TAG = UrlRequesterBridge.class.getSimpleName();

    /**
     * funcCode picks the script-side receiver of the result. The anonymous Callback captures it
     * and uses it once, when the request finishes.
     */
    public static void doGet(String url, int funcCode) {
        Log.i(TAG, "doGet: " + url);
        UrlRequester.instance().doGet(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                // Forwarding is wrapped here, so an exception from it is only printed and does not
                // escape into the OkHttp dispatcher thread.
                try {
                    CallJsUtils.callJsWithFunctionCode(AppActivity.getContext(), funcCode, RequestResult.createErrorResult(-1, "Request failed."));
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    Log.i(TAG, "onResponse");
                    RequestResult result = response2result(response);
                    CallJsUtils.callJsWithFunctionCode(AppActivity.getContext(), funcCode, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when reading the body or forwarding the normal result throws, so the
                    // script side receives -2 and no partial result.
                    CallJsUtils.callJsWithFunctionCode(AppActivity.getContext(), funcCode, RequestResult.createErrorResult(-2, "Read response failed."));
                }
            }
        });
    }

    public static void doPost(String url, String content, String contentType, int funcCode) {
        // Locale.US keeps the log format independent of the device locale. The full body text is
        // logged along with the URL and content type.
        Log.i(TAG, String.format(Locale.US, "doPost: %s | %s | %s", url, content, contentType));
        UrlRequester.instance().doPost(url, content, contentType, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                try {
                    CallJsUtils.callJsWithFunctionCode(AppActivity.getContext(), funcCode, RequestResult.createErrorResult(-1, "Request failed."));
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    Log.i(TAG, "onResponse");
                    RequestResult result = response2result(response);
                    CallJsUtils.callJsWithFunctionCode(AppActivity.getContext(), funcCode, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallJsUtils.callJsWithFunctionCode(AppActivity.getContext(), funcCode, RequestResult.createErrorResult(-2, "Read response failed."));
                }
            }
        });
    }

    /**
     * Builds a success result: errCode 0 and the HTTP status are set whatever the status code is,
     * and errMsg stays null. responseB64 stays null when the response has no body object. An
     * IOException from reading the body propagates to the caller's catch, which reports -2.
     */
    static RequestResult response2result(Response response) throws IOException {
        RequestResult result = new RequestResult();
        result.errCode = 0;
        result.httpCode = response.code();
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // bytes() reads the whole body and closes it, so the body can be consumed only once.
            // NO_WRAP gives one unbroken line, e.g. "hi" becomes "aGk=".
            result.responseB64 = Base64.encodeToString(responseBody.bytes(), Base64.NO_WRAP);
            Log.i(TAG, "responseB64:" + result.responseB64);
        }
        return result;
    }

    /**
     * Plain holder whose public fields are handed to the script side. Fields that are never set
     * stay null: an error result carries only errCode and errMsg, and a success result carries
     * errCode, httpCode and possibly responseB64.
     */
    static class RequestResult {
        public Integer errCode = null;
        public String errMsg = null;
        public Integer httpCode = null;
        public String responseB64 = null;

        /**
         * Factory for the -1 and -2 cases. httpCode and responseB64 remain null.
         */
        public static RequestResult createErrorResult(int errCode, String errMsg) {
            RequestResult result = new RequestResult();
            result.errCode = errCode;
            result.errMsg = errMsg;
            return result;
        }
    }
}
