/*
 * Puts each native feature behind a small nested class with a static call method, so one class
 * name plus @call can stand for one bridge id. Most call methods pass their arguments unchanged
 * and in the same order to a helper such as AsyncIo, Tools, LineUtils, UrlRequesterBridge,
 * ApiGameController or AppActivity. Where a method returns String or boolean, it returns that
 * helper's result as is. The void methods return nothing and leave any outcome to the helper they
 * call. The wrappers hold no state of their own.
 */
package com.melteno.lib.bridge;

import com.melteno.app.AppActivity;
import com.melteno.lib.ChooseImage.ChooseImageHelper;
import com.melteno.lib.apiGame.ApiGameController;
import com.melteno.lib.asyncDownload.MyDownloadMananger;
import com.melteno.lib.asyncio.AsyncIo;
import com.melteno.lib.line.LineUtils;
import com.melteno.lib.url.UrlRequesterBridge;
import com.melteno.lib.utils.Tools;

/**
 * The nested classes are static and package-private, so code in com.melteno.lib.bridge, like
 * BridgeHelper, can refer to their Class objects without a CalleeWrapper instance.
 */
public class CalleeWrapper
{
    // api confirm
    static class apiPlayGameCallee
    {
        /**
         * The full form; the shorter overloads below fill the missing arguments with false and an
         * empty list of cache domains.
         */
        public static void call(String _url, boolean bFixPosition, boolean bNoQuitButton,
                                    String cacheDomains) {
            ApiGameController.getInstance().playGame(_url,bFixPosition,bNoQuitButton,cacheDomains);
        }
        /**
         * Java picks among these overloads by the number and types of arguments, so a call with a
         * url and one boolean reaches the two-argument form.
         */
        public static void call(String _url, boolean bFixPosition, boolean bNoQuitButton) {
            // No cache domains are given, so an empty string is passed.
            ApiGameController.getInstance().playGame(_url,bFixPosition,bNoQuitButton,"");
        }
        public static void call(String _url, boolean bFixPosition) {
            // noQuitButton defaults to false when omitted.
            ApiGameController.getInstance().playGame(_url,bFixPosition,false,"");
        }
        public static void call(String _url) {
            // Both flags default to false and no domain is cached.
            ApiGameController.getInstance().playGame(_url,false,false,"");
        }
    }

    // firebase
    static class firebaseGetFcmTokenCallee
    {
        public static String call() {
            // Reads the cloudMessageHelper field of the object returned by
            // AppActivity.getContext(), so that object must exist when this runs or a
            // NullPointerException follows.
            return AppActivity.getContext().cloudMessageHelper.loadFCMToken();
        }
    }

    // download
    static class downlaodCallee
    {
        public static void call(int _ID, String _url, String _path) {
            // _ID, url and destination path are passed in that order, and nothing is returned
            // here.
            MyDownloadMananger.download(_ID, _url, _path);
        }
    }

    static class asyncExistsCallee
    {
        public static void call(int _ID, String _path) {
            // Like every async io wrapper below, this returns void and only hands _ID and its
            // paths to AsyncIo.
            AsyncIo.exists(_ID, _path);
        }
    }

    static class asyncExistsBatchCallee
    {
        public static void call(int _ID, String _jsonStr, String _path) {
            // The batch forms take a JSON string plus a base path and pass both on untouched. This
            // wrapper does not parse the JSON.
            AsyncIo.existsBatch(_ID, _jsonStr, _path);
        }
    }

    static class asyncIsFileCallee
    {
        public static void call(int _ID, String _path) {
            AsyncIo.isFile(_ID, _path);
        }
    }

    static class asyncIsDirCallee
    {
        public static void call(int _ID, String _path) {
            AsyncIo.isDir(_ID, _path);
        }
    }

    static class asyncSizeCallee
    {
        public static void call(int _ID, String _path) {
            AsyncIo.size(_ID, _path);
        }
    }

    static class asyncListCallee
    {
        public static void call(int _ID, String _path) {
            AsyncIo.list(_ID, _path);
        }
    }

    static class asyncDeleteCallee
    {
        public static void call(int _ID, String _path) {
            AsyncIo.delete(_ID, _path);
        }
    }

    static class asyncDeleteBatchCallee
    {
        public static void call(int _ID, String _jsonStr, String _path) {
            AsyncIo.deleteBatch(_ID, _jsonStr, _path);
        }
    }

    static class asyncMoveCallee
    {
        public static void call(int _ID, String _fromPath, String _toPath) {
            // The source path comes before the destination, here and in copy below.
            AsyncIo.move(_ID, _fromPath, _toPath);
        }
    }

    static class asyncMoveBatchCallee
    {
        public static void call(int _ID, String _fromJsonStr, String _fromPath,
                                    String _toJsonStr, String _toPath) {
            // The five arguments keep their order: id, source JSON, source base path, target JSON,
            // target base path.
            AsyncIo.moveBatch(_ID, _fromJsonStr, _fromPath, _toJsonStr, _toPath);
        }
    }

    static class asyncCopyCallee
    {
        public static void call(int _ID, String _fromPath, String _toPath) {
            AsyncIo.copy(_ID, _fromPath, _toPath);
        }
    }

    static class asyncMkdirpCallee
    {
        public static void call(int _ID, String _path) {
            AsyncIo.mkdirp(_ID, _path);
        }
    }

    static class asyncCreateFileCallee
    {
        public static void call(int _ID, String _path) {
            AsyncIo.createFile(_ID, _path);
        }
    }

    static class asyncWriteStringCallee
    {
        public static void call(int _ID, String _path, String _text) {
            // The path comes before the text, so callers must keep that order.
            AsyncIo.writeString(_ID, _path, _text);
        }
    }

    static class asyncReadStringCallee
    {
        public static void call(int _ID, String _path) {
            AsyncIo.readString(_ID, _path);
        }
    }

    // request
    static class doGetCallee
    {
        /**
         * _funcCode is passed through unchanged to doGet.
         */
        public static void call(String _url, int _funcCode) {
            // Returns nothing. Whatever doGet produces is left to UrlRequesterBridge.
            UrlRequesterBridge.doGet(_url, _funcCode);
        }
    }

    static class doPostCallee
    {
        /**
         * Content and content type are passed as strings exactly as received.
         */
        public static void call(String _url, String _content, String _contentType, int _funcCode) {
            UrlRequesterBridge.doPost(_url, _content, _contentType, _funcCode);
        }
    }

    // line
    static class shareByLineCallee
    {
        public static void call(String text) {
            // The Line helpers get AppActivity.getContext() as their first argument, added here,
            // so callers from the bridge supply only the text.
            LineUtils.shareByLine(AppActivity.getContext(), text);
        }
    }

    static class getLineTokenCallee
    {
        public static String call() {
            // Returns the string from LineUtils unchanged.
            return LineUtils.getLineToken(AppActivity.getContext());
        }
    }

    static class loginByLineCallee
    {
        public static void call() {
            // Takes no arguments. Only the context from AppActivity is passed on.
            LineUtils.login(AppActivity.getContext());
        }
    }

    static class launchAppFromUrlCallee
    {
        public static void call(String url) {
            // The url string is forwarded as received.
            Tools.launchAppFromUrl(url);
        }
    }

    static class shareTextToAppCallee
    {
        public static void call(String sText, String sPackageName) {
            Tools.shareTextToApp(sText, sPackageName);
        }
    }

    static class shareImageToAppCallee
    {
        public static void call(String sImagePath, String sDescription, String sPackageName) {
            // The order is image path, description, package name, matching the parameters.
            Tools.shareImageToApp(sImagePath, sDescription, sPackageName);
        }
    }

    static class shareImageToSystemCallee
    {
        public static void call(String sImagePath, String text) {
            Tools.shareImageToSystem(sImagePath, text);
        }
    }

    static class saveImgToGalleryCallee
    {
        public static void call(int requestId, String sImagePath) {
            // requestId goes first, then the image path.
            Tools.saveImgToGallery(requestId, sImagePath);
        }
    }

    static class systemShareNewCallee
    {
        public static void call(String msgText, String imgPath, String packageName) {
            // The three arguments are forwarded in the same order: text, image path, package name.
            com.melteno.app.AppActivity.systemShareNew(msgText, imgPath, packageName);
        }
    }

    static class systemShareCallee
    {
        public static void call(String url) {
            // Unlike the Line wrappers, this calls a static AppActivity method directly, without
            // getContext().
            com.melteno.app.AppActivity.systemShare(url);
        }
    }

    static class openCameraCallee
    {
        public static void call(String callback) {
            // The callback string reaches openCamera as received.
            AppActivity.openCamera(callback);
        }
    }
    
    static class chooseImageCallee
    {
        public static void call(int cbCode, String savePath, int maxDimension) {
            // maxDimension is passed through to chooseImage unchanged.
            ChooseImageHelper.chooseImage(cbCode, savePath, maxDimension);
        }
    }

    static class openPhotosCallee
    {
        public static void call(String callbackName) {
            // The callback name reaches openPhotos as received.
            AppActivity.openPhotos(callbackName);
        }
    }

    static class readPropertyInZipCommentCallee
    {
        public static String call() {
            // This fully qualified name is the same Tools class imported above, so it behaves like
            // the short form used elsewhere.
            return com.melteno.lib.utils.Tools.readPropertyInZipComment();
        }
    }

    static class copyFileCallee
    {
        public static void call(String fromFile, String toFile) {
            Tools.copyFile(fromFile, toFile);
        }
    }

    static class isPackageInstalledCallee
    {
        public static boolean call(String packageName) {
            // Passes back the boolean from Tools, the only boolean result among these wrappers.
            return Tools.isPackageInstalled(packageName);
        }
    }

    static class getSdcardDirCallee
    {
        public static String call() {
            // Returns the String from Tools without change.
            return com.melteno.lib.utils.Tools.getSdcardDir();
        }
    }

    static class getAppListCallee
    {
        public static String call() {
            // Returns the String from Tools without change.
            return com.melteno.lib.utils.Tools.getAppList();
        }
    }

    static class getDeviceDetailCallee
    {
        public static String call() {
            // Returns the String from Tools without change.
            return com.melteno.lib.utils.Tools.getDeviceDetail();
        }
    }

    static class getAndroidIDCallee
    {
        public static String call() {
            // Returns the String from Tools without change.
            return com.melteno.lib.utils.Tools.getAndroidID();
        }
    }

    static class changedActivityOrientationCallee
    {
        public static void call(final int orientation) {
            // final on these parameters only stops reassignment inside the method, so callers see
            // no difference.
            com.melteno.lib.utils.Tools.changedActivityOrientation(orientation);
        }
    }

    static class readClipboardCallee
    {
        public static void call(final int _ID) {
            // Takes only _ID and returns nothing, unlike the String getters above.
            com.melteno.lib.utils.Tools.readClipboard(_ID);
        }
    }

    static class copyToClipboardCallee
    {
        public static void call(final String tocopy) {
            // The text to copy is forwarded as received.
            com.melteno.lib.utils.Tools.copyToClipboard(tocopy);
        }
    }

    static class getDeviceLanguageCallee
    {
        public static String call() {
            // Returns the String from Tools without change.
            return com.melteno.lib.utils.Tools.getDeviceLanguage();
        }
    }
}
