/*
 * Game activity that hosts the Cocos2d-x view and serves static entry points, which route camera,
 * photo, permission, splash and share requests to one stored instance. Only when this activity is
 * the task root does onCreate store itself in sContext, start SplashActivity once, and create the
 * message and photo helpers before initialising the async IO, download and game-API singletons.
 * onCloseSplash later ends the splash on the UI thread. Activity and permission results are
 * forwarded to the helpers, and most other lifecycle overrides only call super.
 */
package com.melteno.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.melteno.lib.ChooseImage.ChooseImageHelper;
import com.melteno.lib.apiGame.ApiGameController;
import com.melteno.lib.asyncDownload.MyDownloadMananger;
import com.melteno.lib.asyncio.AsyncIo;
import com.melteno.lib.bridge.BridgeHelper;
import com.melteno.lib.firebase.CloudMessageHelper;
import com.melteno.lib.line.LineUtils;
import com.melteno.lib.photo.PhotoHelper;
import com.melteno.lib.utils.Tools;
import com.melteno.lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = AppActivity.class.getSimpleName();
    /**
     * sContext is set only in onCreate, after the task-root check. onCloseSplash, systemShare and
     * systemShareNew dereference it, so calling them before then throws NullPointerException.
     */
    protected static AppActivity sContext = null;
    //信箱帮助类
    public CloudMessageHelper cloudMessageHelper = null;
    //拍照帮助类
    static PhotoHelper photoHelper = null;
    View mSplashView = null;
    /**
     * This flag is per instance, so one AppActivity starts the splash at most once.
     */
    boolean _hasShowSplash = false;



    public static String onBridge(){
        return  BridgeHelper.loadBridgeMap();
    }



    /**
     * onCloseSplash is static so it can be reached without an instance, and it relies on sContext
     * already being set.
     */
    public static void onCloseSplash(){
        sContext.hideSplash();
    }

    public void showSplash(){
        Log.v(TAG, "timestamp showSplash: "+ Utils.getTimeStampStr());
        Intent splashIntent = new Intent(this, SplashActivity.class);
        startActivity(splashIntent);
    }

    public void hideSplash(){
        Log.v(TAG, "timestamp hideSplash: "+ Utils.getTimeStampStr());
        // Finishing the other activity and detaching a view are posted to the UI thread, so
        // onCloseSplash can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                Log.v(TAG, "admob manager init");
                // kill() does nothing once SplashActivity has cleared its instance, so this call
                // changes nothing after the splash's own 8-second timeout has fired.
                SplashActivity.kill();

                if(mSplashView != null){
                    ViewGroup parent = (ViewGroup) mSplashView.getParent();
                    parent.removeView(mSplashView);
                    mSplashView = null;
                }
            }
        });
    }








    /**
     * Every permission result goes to photoHelper whatever the requestCode, and super is not
     * called; photoHelper is static and is set only in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //将回调传递进来
        photoHelper.onRequestPermissionsResult_PhotoHelper(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        Tools.hideSystemUI(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A non-root instance returns right after super.onCreate, leaving sContext, photoHelper
        // and the splash as they were.
        if(! isTaskRoot()){
            return;
        }
        //app splash
        if(! _hasShowSplash){
            _hasShowSplash = true;
            showSplash();
        }

        //游戏类
        sContext = this;
        //信箱初始化
        cloudMessageHelper = new CloudMessageHelper(this);
        //拍照初始化
        photoHelper = new PhotoHelper(this);

        //异步IO
        AsyncIo.init();

        //异步下载
        MyDownloadMananger.getInstance();

        ApiGameController.getInstance().init(this);


    }


    public static AppActivity getContext()
    {
        return sContext;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView(){
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // request an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // The config set above is 5/6/5 red, green and blue bits, no alpha, 16-bit depth and the
        // 8-bit stencil.
        return glSurfaceView;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //拍照方面
        photoHelper.onActivityResult_PhotoHelper(requestCode, resultCode, data);

        // Each result is offered to photoHelper, LineUtils and ChooseImageHelper in turn, whatever
        // the requestCode.
        LineUtils.getInstance().onLineActivityResult(sContext,requestCode, resultCode, data);

        ChooseImageHelper.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    //打开相机
    public static void openCamera(String info)
    {
        Log.v(TAG, "openCamera: js请求打开相机");
        photoHelper.openCamera(info);
    }

    //打开相册
    public static void openPhotos(String info){
        Log.v(TAG, "openPhotos: js请求打开相机");
        photoHelper.openPhotos(info);
    }






    //申请访问相机权限
    public static void applyPermission()
    {
        Log.v(TAG, "openPhotos: js请求申请权限");
        photoHelper.initPermission();
    }


    /**
     * Sends a text-only share through a system chooser, started via sContext, which is the same
     * instance when this is reached from systemShare.
     */
    public void intentShare(String url){
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, url);

        Intent chooser = Intent.createChooser(textIntent, "Please select the application to share");
        // Any exception from startActivity reaches the caller here, whereas intentShareNew catches
        // it.
        sContext.startActivity(chooser);
    }

    public static void systemShare(String url){
        Log.v(TAG, "share: js请求sysShare url:" + url);
        sContext.intentShare(url);
    }




    /**
     * @param msgText  文字内容
     * @param imgPath  图片路径
     * @param packageName  包名
     */
    public void intentShareNew(String msgText, String imgPath, String packageName){

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The literal strings "null" and "undefined" count as no image, just like null and empty;
        // in that case only msgText is sent, as text/plain.
        if(imgPath == null || imgPath.equals("") || imgPath.equals("null")|| imgPath.equals("undefined")){
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, msgText);
        }
        else{
            File imageFile = new File(imgPath);
            // A path that is not an existing regular file leaves the intent with no type and no
            // extras.
            if (imageFile.exists() && imageFile.isFile()) {
                shareIntent.setType("image/*");
                // This file URI is only logged; the share itself uses the FileProvider content
                // URI, whose authority is the package name plus ".provider".
                Uri uri = Uri.fromFile(imageFile);
                Log.d(TAG, "imgPath:" + imgPath);
                Log.d(TAG, "imgUri:" + uri);

                //把路径转换为URI
                Uri contentUri = FileProvider.getUriForFile(this, Utils.getPackageName(this) + ".provider", imageFile);
                Log.d(TAG, "contentUri:" + contentUri);
                ArrayList<Uri> imageUris = new ArrayList<>();
                imageUris.add(contentUri);
                // EXTRA_STREAM gets an ArrayList holding one URI, which matches the
                // ACTION_SEND_MULTIPLE set next; msgText is not attached when an image is shared.
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            }
        }
        // packageName is checked against the same empty markers as imgPath; a real name makes
        // setPackage limit the share to that app.
        if(packageName != null && !packageName.equals("") && !packageName.equals("null")&& !packageName.equals("undefined")){
            shareIntent.setPackage(packageName);
        }


        Intent chooser = Intent.createChooser(shareIntent, "Please select the application to share");
        // Failures are only printed and logged, so callers of systemShareNew get no result back.
        try {
            sContext.startActivity(chooser);
        }catch (Exception exception){
            exception.printStackTrace();
            Log.e(TAG, "sysShareText Exception:" + exception.getMessage());
        }
    }

    public static void systemShareNew(String msgText, String imgPath, String packageName){
        Log.v(TAG, "share: sysShareNew msgText:" + msgText + " imgPath:" + imgPath + " packageName:" + packageName);
        sContext.intentShareNew(msgText, imgPath, packageName);
    }
}
