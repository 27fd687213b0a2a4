/*
 * Sends results from Java into the Cocos2d-x JavaScript engine by building a guarded call
 * expression and evaluating it on the GL thread. The four public entry points differ in target and
 * arguments: a fixed dispatcher given a numeric code, a fixed dispatcher given a quoted function
 * name, a caller-named window function, and a window function looked up by id in
 * NativeMethodType.NativeMethodNameList. The Gson-based paths insert their JSON as a script
 * expression, while the two methods taking a String pass it through Utils.toJsStringLiteral so
 * that script receives a string. Every expression first checks that the window function exists, so
 * a missing function is silently skipped.
 */
package com.melteno.lib.myTools;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melteno.app.AppActivity;
import com.melteno.lib.beans.NativeMethodType;
import com.melteno.lib.utils.Utils;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CallJsUtils {

    static String TAG = CallJsUtils.class.getName();

    /**
     * Names of the two window dispatcher functions used by the code-based and name-based
     * callbacks.
     */
    static String FUNCTION_CODE_CALLBACK = "onNativeFunctionCodeCallback";
    static String FUNCTION_NAME_CALLBACK = "onNativeFunctionNameCallback";

    /**
     * 通过方法标识的方式回调到js
     */
    public static void callJsWithFunctionCode(AppActivity activity, int funcCode, Object data){

        String json;
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            // The JSON is later inserted unquoted, so it arrives in script as an object, array,
            // number, string or null literal; null data gives "null".
            json = gson.toJson(data);
            Log.v(TAG, "jsonData:" + json);

            // Exceptions from serialization or from posting are only logged as json error, and
            // nothing reaches script then.
            callJsWithFunctionCodeImpl(activity , funcCode, json);

        }catch (Exception e){
            Log.e(TAG, "json error");
        }

    }

    /**
     * 使用方法名称回调到js
     */
    public static void callJsWithFunctionName(AppActivity activity, String funcName,  Object data){


        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(data);


            callJsWithFunctionNameImpl(activity, funcName, json);
        }catch (Exception e){
            Log.e(TAG, "json error");
        }
    }

    private static void callJsWithFunctionCodeImpl(final AppActivity activity , final int funcCode , final String jsonData ){

        // Posts to the GL thread, where the script engine runs, so callers on any thread can use
        // this.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // For example, code 3 with {"a":1} gives
                // if(window['onNativeFunctionCodeCallback']){window['onNativeFunctionCodeCallback'](3,{"a":1})}.
                String javaCallback = String.format(Locale.US,
                        "if(window['%s']){window['%s'](%d,%s)}",
                        FUNCTION_CODE_CALLBACK,
                        FUNCTION_CODE_CALLBACK,
                        funcCode,
                        jsonData
                );
                Log.i(TAG, javaCallback);
                Cocos2dxJavascriptJavaBridge.evalString(javaCallback);
            }
        });
    }



    private static void callJsWithFunctionNameImpl(final AppActivity activity , final String funcName , final String jsonData ){

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // funcName goes inside single quotes as written; for example, "pay" becomes
                // window['onNativeFunctionNameCallback']('pay',{...}).
                String javaCallback = String.format(Locale.US,
                        "if(window['%s']){window['%s']('%s',%s)}",
                        FUNCTION_NAME_CALLBACK,
                        FUNCTION_NAME_CALLBACK,
                        funcName,
                        jsonData
                );
                Log.i(TAG, javaCallback);
                Cocos2dxJavascriptJavaBridge.evalString(javaCallback);
            }
        });
    }


    /**
     *
     * @param activity 安卓主Activity
     * @param methodName 调用的js方法名称，例如：onSDKInitCallback
     * @param errcode 错误参数
     * @param jsonData 数据
     */
    public static void onNativeCallScriptByMethodName(final AppActivity activity, final String methodName, final int errcode, final String jsonData) {

        // methodName is used both to test for and to call the window function, and errcode goes in
        // as a bare number.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // jsonData is passed as a quoted script string, so quotes and line breaks in it
                // stay part of the text.
                String jsCallback = String.format(
                        Locale.US,
                        "if(window['%s']){window['%s'](%d,%s)}",
                        methodName,
                        methodName,
                        errcode,
                        Utils.toJsStringLiteral(jsonData)
                );
                Log.i("CallJsUtils", jsCallback);
                Cocos2dxJavascriptJavaBridge.evalString(jsCallback);
            }
        });
    }


    /**
     * 给cocoscreator传值，封装方法过渡
     *
     * @param errcode   错误提示
     * @param jsonData  结果
     * @param methodId  调用js方法id
     */
    public static void onNativeCallScript(final AppActivity activity, final int methodId, final int errcode, final String jsonData) {

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // The lookup runs on the GL thread; an unknown id is logged and the callback is
                // dropped.
                String functionName = getMethodNameById(methodId);
                if (functionName == null) {
                    // 方法未定义
                    return;
                }

                //去除字符串中的换行符
                String jsTmpData = jsonData.replace('\n', '-');

                // Unlike onNativeCallScriptByMethodName, errcode is quoted, so script receives it
                // as a string such as '0'; newlines were already turned into '-', so "a\nb"
                // arrives as "a-b".
                String jsCallback = String.format(
                        Locale.US,
                        "if(window['%s']){window['%s']('%d',%s)}",
                        functionName,
                        functionName,
                        errcode,
                        Utils.toJsStringLiteral(jsTmpData)
                );
                Log.i(TAG, "callJs: " + jsCallback);
                Cocos2dxJavascriptJavaBridge.evalString(jsCallback);
            }
        });

    }


    // 获取method名称
    static String getMethodNameById(int methodId) {
        // Index 0 is never returned, since ids must be greater than 0; valid ids run from 1 to
        // length minus 1.
        if (methodId > 0 && methodId < NativeMethodType.NativeMethodNameList.length) {
            return NativeMethodType.NativeMethodNameList[methodId];
        } else {
            Log.e(TAG, "getMethodNameById: The method id is not defined:" + methodId);
            return null;
        }
    }

}
