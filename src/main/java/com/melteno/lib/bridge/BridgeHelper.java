/*
 * Builds the table that links numeric bridge ids from eBridgeId to nested CalleeWrapper classes
 * and returns it as a JSON string. loadBridgeMap first fills a map from id to Class. It then turns
 * each Class into its binary name followed by @call through getCalleeName, and finally serializes
 * that id-to-name map with Gson and logs it. Every call rebuilds both maps from scratch, so
 * nothing is cached or shared between calls. Ids from eBridgeId that are not put here, such as the
 * rtmp, admob and Facebook groups, never appear in the result.
 */
package com.melteno.lib.bridge;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BridgeHelper {
    /**
     * Evaluates to "BridgeHelper", the class's simple name, and is used as the log tag.
     */
    static final String TAG =  BridgeHelper.class.getSimpleName();
    /**
     * Appended to every class name. It matches the method name call, which each nested class in
     * CalleeWrapper declares.
     */
    static final String CALL_STR = "@call";

    // build bridge table
    public static String loadBridgeMap(){
        // Keys are int constants from eBridgeId. Each put below uses a distinct id, so no
        // registration overwrites another. Because this is a HashMap, the order of keys in the
        // JSON output is not defined.
        Map<Integer, Class> bridgeMap= new HashMap();

        // Tools
        bridgeMap.put(eBridgeId.my_getDeviceLanguage,           CalleeWrapper.getDeviceLanguageCallee.class);
        bridgeMap.put(eBridgeId.my_copyToClipboard,             CalleeWrapper.copyToClipboardCallee.class);
        bridgeMap.put(eBridgeId.my_readClipboard,               CalleeWrapper.readClipboardCallee.class);
        bridgeMap.put(eBridgeId.my_changedActivityOrientation,  CalleeWrapper.changedActivityOrientationCallee.class);
        bridgeMap.put(eBridgeId.my_getAndroidID,                CalleeWrapper.getAndroidIDCallee.class);
        bridgeMap.put(eBridgeId.my_getDeviceDetail,             CalleeWrapper.getDeviceDetailCallee.class);
        bridgeMap.put(eBridgeId.my_getAppList,                  CalleeWrapper.getAppListCallee.class);
        bridgeMap.put(eBridgeId.my_getSdcardDir,                CalleeWrapper.getSdcardDirCallee.class);
        bridgeMap.put(eBridgeId.my_isPackageInstalled,          CalleeWrapper.isPackageInstalledCallee.class);
        bridgeMap.put(eBridgeId.my_copyFile,                    CalleeWrapper.copyFileCallee.class);
        bridgeMap.put(eBridgeId.my_readPropertyInZipComment,    CalleeWrapper.readPropertyInZipCommentCallee.class);
        bridgeMap.put(eBridgeId.my_openPhotos,                  CalleeWrapper.openPhotosCallee.class);
        bridgeMap.put(eBridgeId.my_chooseImage,                 CalleeWrapper.chooseImageCallee.class);
        bridgeMap.put(eBridgeId.my_openCamera,                  CalleeWrapper.openCameraCallee.class);
        bridgeMap.put(eBridgeId.my_systemShare,                 CalleeWrapper.systemShareCallee.class);
        bridgeMap.put(eBridgeId.my_systemShareNew,              CalleeWrapper.systemShareNewCallee.class);
        bridgeMap.put(eBridgeId.my_saveImgToGallery,            CalleeWrapper.saveImgToGalleryCallee.class);
        bridgeMap.put(eBridgeId.my_shareImageToSystem,          CalleeWrapper.shareImageToSystemCallee.class);
        bridgeMap.put(eBridgeId.my_shareImageToApp,             CalleeWrapper.shareImageToAppCallee.class);
        bridgeMap.put(eBridgeId.my_shareTextToApp,              CalleeWrapper.shareTextToAppCallee.class);
        bridgeMap.put(eBridgeId.my_launchAppFromUrl,            CalleeWrapper.launchAppFromUrlCallee.class);

        // Firebase
        bridgeMap.put(eBridgeId.firebase_getFcmToken,           CalleeWrapper.firebaseGetFcmTokenCallee.class);

        // Line
        bridgeMap.put(eBridgeId.line_loginByLine,               CalleeWrapper.loginByLineCallee.class);
        bridgeMap.put(eBridgeId.line_getLineToken,              CalleeWrapper.getLineTokenCallee.class);
        bridgeMap.put(eBridgeId.line_shareByLine,               CalleeWrapper.shareByLineCallee.class);

        // The download and io ids come from the 800 and 900 ranges, e.g. io_readString is 900 + 14
        // = 914.
        bridgeMap.put(eBridgeId.download_downlaod,              CalleeWrapper.downlaodCallee.class);

        bridgeMap.put(eBridgeId.io_exists,                      CalleeWrapper.asyncExistsCallee.class);
        bridgeMap.put(eBridgeId.io_existsBatch,                 CalleeWrapper.asyncExistsBatchCallee.class);
        bridgeMap.put(eBridgeId.io_isFile,                      CalleeWrapper.asyncIsFileCallee.class);
        bridgeMap.put(eBridgeId.io_isDir,                       CalleeWrapper.asyncIsDirCallee.class);
        bridgeMap.put(eBridgeId.io_size,                        CalleeWrapper.asyncSizeCallee.class);
        bridgeMap.put(eBridgeId.io_list,                        CalleeWrapper.asyncListCallee.class);
        bridgeMap.put(eBridgeId.io_delete,                      CalleeWrapper.asyncDeleteCallee.class);
        bridgeMap.put(eBridgeId.io_deleteBatch,                 CalleeWrapper.asyncDeleteBatchCallee.class);
        bridgeMap.put(eBridgeId.io_move,                        CalleeWrapper.asyncMoveCallee.class);
        bridgeMap.put(eBridgeId.io_moveBatch,                   CalleeWrapper.asyncMoveBatchCallee.class);
        bridgeMap.put(eBridgeId.io_copy,                        CalleeWrapper.asyncCopyCallee.class);
        bridgeMap.put(eBridgeId.io_mkdirp,                      CalleeWrapper.asyncMkdirpCallee.class);
        bridgeMap.put(eBridgeId.io_createFile,                  CalleeWrapper.asyncCreateFileCallee.class);
        bridgeMap.put(eBridgeId.io_writeString,                 CalleeWrapper.asyncWriteStringCallee.class);
        bridgeMap.put(eBridgeId.io_readString,                  CalleeWrapper.asyncReadStringCallee.class);

        // The request ids are 1000 and 1001, and api_playGame below is 1600.
        bridgeMap.put(eBridgeId.request_doGet,                  CalleeWrapper.doGetCallee.class);
        bridgeMap.put(eBridgeId.request_doPost,                 CalleeWrapper.doPostCallee.class);

        //api confirm
        bridgeMap.put(eBridgeId.api_playGame,                   CalleeWrapper.apiPlayGameCallee.class);

        // 將bridge table的calss name存到map裡
        Map<Integer, String> calleeMap = new HashMap();
        for (Map.Entry<Integer, Class> entry : bridgeMap.entrySet())
        {
            // Replaces each Class with its name string. For example, 914 maps to
            // com.melteno.lib.bridge.CalleeWrapper$asyncReadStringCallee@call.
            calleeMap.put(entry.getKey(), getCalleeName(entry.getValue()));
        }

        // convert to json string
        Gson gson = new Gson();
        // Gson writes Integer map keys as JSON string keys, for example
        // {"10":"com.melteno.lib.bridge.CalleeWrapper$getDeviceLanguageCallee@call"}.
        String sDestMap = gson.toJson(calleeMap);

        // Logs the whole JSON text at verbose level every time the table is built.
        Log.v(TAG, "loadBridgeMap " + sDestMap);
        return sDestMap;
    }

    // helper call get callee name
    static String getCalleeName(Class<?> callee){
        // Class.getName returns the binary name, which puts $ between the outer and the nested
        // class, e.g. CalleeWrapper$doGetCallee. CALL_STR then adds @call.
        return callee.getName() + CALL_STR;
    }

}
