/*
 * openCamera and openPhotos remember the script callback name and start the camera or the picker
 * for a result. onActivityResult_PhotoHelper later answers that callback with an error code and
 * either a message or a file path in the app's cache folder. The hosting activity must forward its
 * activity results and permission results to the two _PhotoHelper methods, or those outcomes never
 * reach script. Each kind keeps one pending callback, so a second open before the first answer
 * replaces it.
 */
package com.melteno.lib.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.melteno.app.AppActivity;
import com.melteno.lib.beans.NativeMethodErrorCode;
import com.melteno.lib.myTools.CallJsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the camera or the photo album for script code and answers the named script function with
 * the saved image's absolute path.
 */
public class PhotoHelper {

    static final String TAG = PhotoHelper.class.getSimpleName();

    // Distinct from ChooseImageHelper's 1001 and LineUtils' 10086.
    static final int REQUEST_CAMERA = 2001;
    static final int REQUEST_PHOTOS = 2002;
    static final int REQUEST_CAMERA_PERMISSION = 2003;

    private final AppActivity mActivity;
    private String mCameraCallback = null;
    private String mPhotosCallback = null;
    /**
     * The file the camera app is told to write to; onActivityResult_PhotoHelper reads it back to
     * check that a photo arrived.
     */
    private File mCameraFile = null;
    /**
     * Only openCamera sets this flag, so when the CAMERA request from initPermission is granted,
     * the camera does not open.
     */
    private boolean mOpenCameraWhenGranted = false;

    public PhotoHelper(AppActivity activity) {
        this.mActivity = activity;
    }

    boolean hasCameraPermission() {
        return mActivity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void initPermission() {
        if (!hasCameraPermission()) {
            mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    public void openCamera(String callbackName) {
        mCameraCallback = callbackName;
        if (hasCameraPermission()) {
            startCamera();
        } else {
            mOpenCameraWhenGranted = true;
            mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    void startCamera() {
        try {
            // The timestamp gives each photo its own name, so the path of an earlier photo stays
            // valid.
            mCameraFile = new File(mActivity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            // The authority must match a FileProvider declared as the package name plus .provider.
            // A path outside that provider's roots throws, which lands in the catch and answers
            // openCameraError.
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", mCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write through a content URI that it could not otherwise open.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Log.e(TAG, "startCamera: " + e);
            answer(mCameraCallback, NativeMethodErrorCode.openCameraError, "no camera available");
        }
    }

    public void openPhotos(String callbackName) {
        mPhotosCallback = callbackName;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            mActivity.startActivityForResult(intent, REQUEST_PHOTOS);
        } catch (Exception e) {
            Log.e(TAG, "openPhotos: " + e);
            answer(mPhotosCallback, NativeMethodErrorCode.openPhotosError, "no album available");
        }
    }

    public void onActivityResult_PhotoHelper(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode != Activity.RESULT_OK) {
                answer(mCameraCallback, NativeMethodErrorCode.openCameraCancel, "cancelled");
            } else if (mCameraFile == null || mCameraFile.length() == 0) {
                // The camera writes straight into mCameraFile, so an absent or empty file means
                // RESULT_OK came back without a photo.
                answer(mCameraCallback, NativeMethodErrorCode.openCameraError, "no photo taken");
            } else {
                answer(mCameraCallback, NativeMethodErrorCode.success, mCameraFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_PHOTOS) {
            if (resultCode != Activity.RESULT_OK) {
                answer(mPhotosCallback, NativeMethodErrorCode.openPhotosCancel, "cancelled");
                return;
            }
            Uri uri = data == null ? null : data.getData();
            // The picker returns a content URI, not a path, so the image is copied into the cache
            // to give script a file path.
            File file = uri == null ? null : copyToCache(uri);
            if (file == null) {
                answer(mPhotosCallback, NativeMethodErrorCode.openPhotosError, "image not readable");
            } else {
                answer(mPhotosCallback, NativeMethodErrorCode.success, file.getAbsolutePath());
            }
        }
    }

    public void onRequestPermissionsResult_PhotoHelper(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request openCamera made is handled. initPermission uses the same code but
        // leaves the flag false, so its result is ignored here.
        if (requestCode != REQUEST_CAMERA_PERMISSION || !mOpenCameraWhenGranted) {
            return;
        }
        mOpenCameraWhenGranted = false;
        // An empty grantResults counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            answer(mCameraCallback, NativeMethodErrorCode.openCameraError, "permission denied");
        }
    }

    File copyToCache(Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mActivity.getContentResolver().getType(uri));
        // Example: type image/png gives photo_<time>.png, and a type with no known extension falls
        // back to jpg.
        File file = new File(mActivity.getCacheDir(), "photo_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "copyToCache: " + e);
            // A failed copy removes the partial file so that no broken image stays in the cache.
            file.delete();
            return null;
        }
    }

    void answer(String callbackName, int errcode, String data) {
        CallJsUtils.onNativeCallScriptByMethodName(mActivity, callbackName, errcode, data);
    }
}
