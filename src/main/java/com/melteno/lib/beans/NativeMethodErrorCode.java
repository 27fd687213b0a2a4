/*
 * Defines integer result codes grouped by feature, with 0 for success and the rest naming cancel,
 * error or timeout cases, plus a helper that turns a code into decimal text.
 */
package com.melteno.lib.beans;

public class NativeMethodErrorCode {
    public static final int success = 0;

    /**
     * Codes are not sequential. All sixteen values here are distinct, so a new code must avoid
     * each of them, including 55, 66, 555, 101 and 201.
     */
    public static final int facebookCancel = 1;
    public static final int facebookUnknownError = 2;

    public static final int googlePlayQuerySkuDetailsError = 3;
    public static final int googlePlayPurchasesCancel = 4;
    public static final int googlePlayPurchasesError = 5;
    public static final int googlePlayCacheConsumeError = 6;
    public static final int googlePlayCacheConsumeTimeOut = 66;
    public static final int googlePlayConsumeError = 55;
    public static final int googlePlayConsumeTimeOut = 555;

    public static final int openCameraCancel = 13;
    public static final int openCameraError = 14;

    public static final int openPhotosCancel = 15;
    public static final int openPhotosError = 16;

    public static final int lineCancel = 101;
    public static final int lineUnknownError = 201;


    // Integer转String
    public static String int2String(int nativeMethodErrorCode){
        // Returns the plain decimal form, e.g. googlePlayConsumeTimeOut (555) gives "555".
        return Integer.toString(nativeMethodErrorCode);
    }
    

}
