package com.melteno.lib.ChooseImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.melteno.app.AppActivity;
import com.melteno.lib.myTools.CallJsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Bridges the system image picker to JS. Only one request can be pending at a time, because the
 * callback code, save path and size limit are held in static fields.
 */
public class ChooseImageHelper {
    private static final String TAG = "ChooseImageHelper";
    
    /**
     * onActivityResult drops any result whose request code differs, so this value must stay unique
     * among the activity's requests.
     */
    private static final int IMAGE_PICKER_REQUEST_CODE = 1001;
    
    // Store callback information for async result
    private static int sCallbackCode = 0;
    /**
     * Set again on every chooseImage call, so a second call before the first result arrives sends
     * the first result to the second caller's callback.
     */
    private static String sSavePath;
    private static int sMaxDimension = 0;

    /**
     * Open system image picker
     * @param cbCode function code for js callback
     * @param savePath path to save the selected image path (including file name)
     * @param maxDimension max dimension of the saved image (0 for no limit)
     */
    public static void chooseImage(int cbCode, String savePath, int maxDimension) {
        Log.v(TAG, "chooseImage: cbCode=" + cbCode + ", savePath=" + savePath + ", maxDimension=" + maxDimension);

        // Store callback info for later use in onActivityResult
        sCallbackCode = cbCode;
        sSavePath = savePath;
        sMaxDimension = maxDimension;
        
        // The parameters are stored before this check, so even the early failure path leaves them
        // holding this call's values.
        AppActivity activity = AppActivity.getContext();
        if (activity == null) {
            Log.e(TAG, "chooseImage: AppActivity is null");
            ChooseImageResult res = new ChooseImageResult(ErrorCode.FAILED, "AppActivity not available");
            // activity is null here, so CallJsUtils receives a null activity on this path.
            CallJsUtils.callJsWithFunctionCode(activity, cbCode, res);
            return;
        }

        // Create intent to pick image from gallery
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image MIME type is accepted. The picked file is decoded and always written back out
        // as JPEG.
        intent.setType("image/*");
        
        // Start activity for result
        activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
    }
    
    /**
     * Handle activity result
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored silently, and no JS callback is sent for
        // them.
        if (requestCode != IMAGE_PICKER_REQUEST_CODE) {
            return;
        }
        
        AppActivity activity = AppActivity.getContext();
        
        // Cancellation and a missing intent both produce the same FAILED result and the same
        // message.
        if (resultCode != Activity.RESULT_OK || data == null) {
            Log.e(TAG, "onActivityResult: User cancelled or failed");
            ChooseImageResult res = new ChooseImageResult(ErrorCode.FAILED, "User cancelled image selection");
            CallJsUtils.callJsWithFunctionCode(activity, sCallbackCode, res);
            return;
        }
        
        // Get selected image URI
        Uri imageUri = data.getData();
        if (imageUri == null) {
            Log.e(TAG, "onActivityResult: Image URI is null");
            ChooseImageResult res = new ChooseImageResult(ErrorCode.FAILED, "Image URI is null");
            CallJsUtils.callJsWithFunctionCode(activity, sCallbackCode, res);
            return;
        }
        
        Log.v(TAG, "onActivityResult: Image selected, URI=" + imageUri);
        
        // Save image to specified path
        saveImageToPath(imageUri, sSavePath);
    }
    
    /**
     * Save selected image to specified path
     * @param imageUri URI of the selected image
     * @param savePath path to save the image
     */
    private static void saveImageToPath(Uri imageUri, String savePath) {
        // The activity is fetched again because it may have been recreated while the picker was
        // open.
        AppActivity activity = AppActivity.getContext();
        if (activity == null) {
            Log.e(TAG, "saveImageToPath: AppActivity is null");
            ChooseImageResult res = new ChooseImageResult(ErrorCode.FAILED, "AppActivity not available");
            CallJsUtils.callJsWithFunctionCode(activity, sCallbackCode, res);
            return;
        }
        
        try {
            // Create directory if it doesn't exist
            File saveFile = new File(savePath);
            File parentDir = saveFile.getParentFile();
            // The result of mkdirs is only logged. If it fails, the FileOutputStream below throws,
            // and the catch block reports the error.
            if (parentDir != null && !parentDir.exists()) {
                boolean created = parentDir.mkdirs();
                Log.v(TAG, "saveImageToPath: Created directory: " + parentDir.getAbsolutePath() + ", success=" + created);
            }
            
            // Open input stream from URI
            InputStream inputStream = activity.getContentResolver().openInputStream(imageUri);
            if (inputStream == null) {
                Log.e(TAG, "saveImageToPath: Failed to open input stream");
                ChooseImageResult res = new ChooseImageResult(ErrorCode.FAILED, "Failed to open input stream");
                CallJsUtils.callJsWithFunctionCode(activity, sCallbackCode, res);
                return;
            }
            
            // Decode bitmap from stream
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap == null) {
                Log.e(TAG, "saveImageToPath: Failed to decode bitmap");
                ChooseImageResult res = new ChooseImageResult(ErrorCode.FAILED, "Failed to decode bitmap");
                CallJsUtils.callJsWithFunctionCode(activity, sCallbackCode, res);
                return;
            }
            
            // Scale bitmap if maxDimension is set
            if (sMaxDimension > 0) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int maxSide = Math.max(width, height);
                
                if (maxSide > sMaxDimension) {
                    // Calculate scale ratio
                    float ratio = (float) sMaxDimension / maxSide;
                    int newWidth = Math.round(width * ratio);
                    int newHeight = Math.round(height * ratio);
                    
                    Log.v(TAG, "saveImageToPath: Scaling image from " + width + "x" + height +
                          " to " + newWidth + "x" + newHeight);
                    
                    // Scale bitmap
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    
                    // Recycle original bitmap if different object
                    if (scaledBitmap != bitmap) {
                        // createScaledBitmap may return the same object; recycling it then would
                        // break the save below.
                        bitmap.recycle();
                    }
                    
                    // Use scaled bitmap for saving
                    bitmap = scaledBitmap;
                }
            }
            
            // Save bitmap to file
            try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                // Quality is 90 on a 0 to 100 scale. The output is always JPEG whatever the
                // extension of savePath, so any alpha channel is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
            // Recycles whichever bitmap was saved, which is the scaled one when scaling happened.
            bitmap.recycle();
            
            Log.v(TAG, "saveImageToPath: Image saved successfully to " + savePath);
            
            // Return success result
            ChooseImageResult res = new ChooseImageResult(savePath);
            CallJsUtils.callJsWithFunctionCode(activity, sCallbackCode, res);
            
        } catch (Exception e) {
            Log.e(TAG, "saveImageToPath: Exception - " + e.getMessage());
            ChooseImageResult res = new ChooseImageResult(ErrorCode.FAILED, "Save failed: " + e.getMessage());
            CallJsUtils.callJsWithFunctionCode(activity, sCallbackCode, res);
        }
    }

    // Result class for image picker
    static class ChooseImageResult {
        int errorCode;
        String errorMsg;
        String imagePath;

        // Constructor for error results
        public ChooseImageResult(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            // Error results carry an empty path rather than null.
            this.imagePath = "";
        }

        // Constructor for success results
        public ChooseImageResult(String imagePath) {
            this.errorCode = ErrorCode.SUCCESS;
            this.errorMsg = "success";
            this.imagePath = imagePath;
        }
    }

    /**
     * Numeric codes returned to JS: 0 means success and -1 means any failure.
     */
    public static class ErrorCode {
        public static final int SUCCESS = 0;
        public static final int FAILED = -1;
    }
}
