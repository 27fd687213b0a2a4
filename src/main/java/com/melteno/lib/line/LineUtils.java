/*
 * Logs in through the LINE SDK in two stages. login first tries the token held by a shared
 * LineApiClient on a background thread, and only if verification fails or throws does it start the
 * LINE login activity with REQUEST_CODE. The host activity must then pass its onActivityResult to
 * onLineActivityResult on the LineUtils instance. Both paths end in loginSuccess, which serializes
 * the uid and token through LineTokenInfo. The client is created lazily and reused by login,
 * getLineToken and logOut.
 */
package com.melteno.lib.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melteno.app.AppActivity;
import com.melteno.lib.beans.LineTokenInfo;
import com.melteno.lib.beans.NativeMethodErrorCode;
import com.melteno.lib.beans.NativeMethodType;
import com.melteno.lib.myTools.CallJsUtils;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

/**
 * Wraps LINE login, logout and sharing, and reports login results to script through CallJsUtils
 * as line_onLoginEvent.
 */
public class LineUtils {

    static String TAG = LineUtils.class.getName();

    /**
     * The same channel id builds the API client and the login intent.
     */
    public final static String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    /**
     * Tags the login activity request; onLineActivityResult ignores any other request code.
     */
    private static final int REQUEST_CODE = 10086;



    /**
     * Created by getLineApiClient on first use and shared by every later call, whichever activity
     * asked first.
     */
    private static LineApiClient lineApiClient = null;

    private static LineUtils _instance = null;

    public LineUtils(){

    }

    /**
     * Builds the client from the first caller's activity and returns that same client afterwards;
     * later activities do not replace it.
     */
    public static LineApiClient getLineApiClient(Activity activity){

        if (lineApiClient == null) {
            synchronized (activity) {
                if (lineApiClient == null) {
                    lineApiClient = new LineApiClientBuilder(activity, LINE_CHANNEL_ID)
                            .build();
                }
            }
        }

        return lineApiClient;

    }

    /**
     * Creates the instance on the first call; onLineActivityResult is an instance method, so the
     * host reaches it through this.
     */
    public static LineUtils getInstance(){

        if(_instance == null){
            _instance = new LineUtils();
        }

        return _instance;
    }


    /*
     * LINE 登录：先校验已保存的token，有效则直接登录成功，
     * 否则调起line app授权登录，结果在onLineActivityResult中处理
     * */
    public static void login(final AppActivity activity){

        // Runs on the pool because verifyToken and getProfile are blocking network calls in the
        // LINE SDK; loginSuccess is reached from this pool thread, and CallJsUtils then posts the
        // event to the GL thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // 验证当前token是否合法
                    if(getLineApiClient(activity).verifyToken().isSuccess()){
                        Log.v(TAG,"通过token获取登录成功!");
                        // The token is read only after verifyToken succeeded, so it is the token
                        // just checked.
                        String token = getLineApiClient(activity).getCurrentAccessToken().getResponseData().getTokenString();

                        LineApiResponse<LineProfile> userProfileResponse = getLineApiClient(activity).getProfile();
                        String _userId = userProfileResponse.getResponseData().getUserId();

                        // return skips the interactive login below; any exception in the block
                        // above falls through to it instead.
                        loginSuccess(activity , _userId, token);
                        return;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    //自动授权登录失败, 弹出line app授权登录
                    Log.v(TAG,"调起line app授权登录");
                    // Only the PROFILE scope is requested, which is what
                    // getLineProfile().getUserId() in the result relies on.
                    Intent loginIntent = LineLoginApi.getLoginIntent(activity, LINE_CHANNEL_ID, new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build());
                    activity.startActivityForResult(loginIntent,REQUEST_CODE);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 登录完成处理
     *
     * @param uid   用户id
     * @param token 验证消息
     */
    public static void loginSuccess(AppActivity activity , String uid, String token) {

        Log.v(TAG, String.format("uid:%s", uid));

        LineTokenInfo info = new LineTokenInfo(uid, token);
        // The uid and token pair becomes the JSON payload sent with the success code.
        String jsonData = info.object2Jsonstr();

        // The cancel and failure paths answer the same event with lineCancel and lineUnknownError.
        CallJsUtils.onNativeCallScript(activity, NativeMethodType.line_onLoginEvent, NativeMethodErrorCode.success, jsonData);
    }

    /*
    * 获取line登陆码，（非线程调用）
    * */
    public static String getLineToken(final Activity activity){

        // 验证当前token是否合法
        if(getLineApiClient(activity).verifyToken().isSuccess()){
            // Reached only when verifyToken succeeded; this method runs on the caller's thread, so
            // that network call blocks it, and a null or empty token string still maps to "".
            String token = getLineApiClient(activity).getCurrentAccessToken().getResponseData().getTokenString();
            Log.v(TAG,"getLineTokenaccseeToken obtained");
            if (token == null || token.isEmpty()){
                return "";
            }else {
                return token;
            }

        }else {
            // A failed verification also yields "", so callers cannot tell an invalid token from a
            // missing one.
            return "";
        }

    }


    /**
     * Any requestCode other than REQUEST_CODE matches no case and does nothing; data must be the
     * intent returned with that request.
     */
    public void onLineActivityResult(final AppActivity activity , int requestCode, int resultCode, Intent data){

        switch (requestCode) {

            case REQUEST_CODE:

                //Login Result
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

                switch (result.getResponseCode()) {

                    case SUCCESS:
                        try {
                            String token = result.getLineCredential().getAccessToken().getTokenString();
                            String userId = result.getLineProfile().getUserId();
                            result.getLineProfile().getDisplayName();

                            // Uses the same payload path as the token-based login in login, so
                            // script sees one event shape for both.
                            loginSuccess(activity, userId, token);

                        } catch (Exception e) {
                            // An exception here is only printed, and script receives no
                            // line_onLoginEvent for this attempt.
                            e.printStackTrace();
                        }
                        break;
                    case CANCEL:
                        Log.e("ERROR", "LINE Login Canceled by user.");
                        String message = "用户取消登录!";
                        CallJsUtils.onNativeCallScript(activity, NativeMethodType.line_onLoginEvent, NativeMethodErrorCode.lineCancel, message);
                        break;
                    default:
                        Log.e("ERROR", "Login FAILED!");
                        // getErrorData() describing the SDK failure is only logged; script
                        // receives the fixed message instead.
                        Log.e("ERROR", result.getErrorData().toString());
                        String errmessage = "未知错误!";
                        // lineUnknownError covers every response code other than SUCCESS and CANCEL.
                        CallJsUtils.onNativeCallScript(activity, NativeMethodType.line_onLoginEvent, NativeMethodErrorCode.lineUnknownError, errmessage);
                }
                break;
        }

    }

    /*
    * 退出line 登录
    * */
    public static void logOut(final Activity activity){
        // logout is a network call in the LINE SDK, so it runs on the pool; failures are only
        // printed and nothing is reported to script.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getLineApiClient(activity).logout();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * line 分享
     * */
    public static void shareByLine(Activity activity  ,String info){
        try {
            // The text is percent-encoded, so reserved URI characters such as # or ? stay part of it.
            Uri uri = Uri.parse("line://msg/text/" + Uri.encode(info));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
