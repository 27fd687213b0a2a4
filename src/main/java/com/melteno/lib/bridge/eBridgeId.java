/*
 * Assigns each bridge id as a constant int made from a private per-group base plus a small offset.
 * The bases are multiples of 100 from 0 to 1600. The largest offset, 31 in the general group,
 * stays below 100, so no two groups can collide. BridgeHelper uses some of these values as the
 * keys of its table, and the rest exist only as numbers here.
 */
package com.melteno.lib.bridge;

public class eBridgeId {
    // rtmp
    private static final int playerType = 700;
    /**
     * These are compile-time constants, so classes that read them get the numbers inlined and must
     * be recompiled after a value changes.
     */
    public static final int rtmp_startRtmpPlayer = playerType;
    public static final int rtmp_stopRtmpVideo = playerType+1;
    public static final int rtmp_seekRtmpTo = playerType+2;
    public static final int rtmp_getRtmpPosition = playerType+3;
    public static final int rtmp_getRtmpCachDuration = playerType+4;
    public static final int rtmp_getRtmpCachSize = playerType+5;
    /**
     * The rtmp ids run from 700 to 706.
     */
    public static final int rtmp_getRtmpCachPackets = playerType+6;

    /**
     * Groups are declared out of numeric order. Position in the file does not affect any value.
     */
    private static final int admobType = 600;

    // admob
    public static final int admob_isInited = admobType;
    public static final int admob_isBusy = admobType+1;
    public static final int admob_openAd = admobType+2;
    public static final int admob_reset = admobType+3;

    private  static final int adjustType = 500;
    /**
     * The adjust ids run from 500 to 502.
     */
    public static final int adjust_postEvent = adjustType;
    public static final int adjust_postRechargeEvent = adjustType+1;
    public static final int adjust_init = adjustType+2;

    private static final int afType = 1200;

    // AF
    public static final int af_isOpen = afType;
    public static final int af_login = afType+1;
    public static final int af_regular = afType+2;
    public static final int af_share = afType+3;
    public static final int af_invite = afType+4;
    public static final int af_purchase = afType+5;

    /**
     * api holds a single id, 1600. The bases 1400 and 1500 are not used by any group.
     */
    private static final int apiType = 1600;

    // api
    public static final int api_playGame = apiType;

    private static final int backupType = 1300;

    // backup
    public static final int backup_fbRead = backupType;
    public static final int backup_fbWrite = backupType+1;
    public static final int backup_lineRead = backupType+2;
    public static final int backup_lineWrite = backupType+3;

    private static final int downloadType = 800;

    // download
    public static final int download_downlaod = downloadType;

    private static final int facebookType = 300;

    // Facebook
    public static final int fb_loginByFacebook = facebookType;
    public static final int fb_logoutByFacebook = facebookType+1;
    public static final int fb_getFaceBookToken = facebookType+2;
    public static final int fb_shareFromPhotos = facebookType+3;
    public static final int fb_shareFromImgPath = facebookType+4;
    public static final int fb_shareText = facebookType+5;
    public static final int fb_events_postEVENT = facebookType+6;
    public static final int fb_events_postRechargeEvent = facebookType+7;

    private static final int firebaseType = 200;

    // firebase
    public static final int firebase_getFirebaseLink = firebaseType;
    public static final int firebase_isOpen = firebaseType+1;
    public static final int firebase_login = firebaseType+2;
    public static final int firebase_regular = firebaseType+3;
    public static final int firebase_share = firebaseType+4;
    public static final int firebase_invite = firebaseType+5;
    public static final int firebase_purchase = firebaseType+6;
    /**
     * Computes 200 + 7 = 207, the only firebase id registered in BridgeHelper.
     */
    public static final int firebase_getFcmToken = firebaseType+7;

    private static final int googleType = 100;

    // google
    public static final int google_setupGooglePlay = googleType;
    public static final int google_querySkuDetails = googleType+1;
    public static final int google_purchaseSku = googleType+2;
    public static final int google_checkCachePurchaseToken = googleType+3;
    public static final int google_verifyCachePurchaseToken = googleType+4;
    public static final int google_unFinishConsumeToken = googleType+5;

    private static final int indoType = 1100;

    // indo
    public static final int indo_indoInited = indoType;
    public static final int indo_indoLastOrder = indoType+1;
    public static final int indo_indoPay = indoType+2;

    private static final int lineType = 400;

    // Line
    public static final int line_loginByLine = lineType;
    public static final int line_getLineToken = lineType+1;
    public static final int line_shareByLine = lineType+2;

    private static final int requestType = 1000;

    // request
    public static final int request_doGet = requestType;
    public static final int request_doPost = requestType+1;

    private static final int ioType = 900;

    // io
    public static final int io_exists = ioType;
    public static final int io_existsBatch = ioType+1;
    public static final int io_isFile = ioType+2;
    public static final int io_isDir = ioType+3;
    public static final int io_size = ioType+4;
    public static final int io_list = ioType+5;
    public static final int io_delete = ioType+6;
    public static final int io_deleteBatch = ioType+7;
    public static final int io_move = ioType+8;
    public static final int io_moveBatch = ioType+9;
    public static final int io_copy = ioType+10;
    public static final int io_mkdirp = ioType+11;
    public static final int io_createFile = ioType+12;
    public static final int io_writeString = ioType+13;
    /**
     * The io offsets run from 0 to 14 without gaps and end at 914, so a new io id would take 915.
     */
    public static final int io_readString = ioType+14;


    /**
     * myType is 0, so each general id equals its offset.
     */
    private static final int myType = 0;

    // 通用接口
    public static final int test = myType+1;
    public static final int my_getDeviceLanguage = myType+10;
    public static final int my_copyToClipboard = myType+11;
    /**
     * readClipboard is 26 although declared third, so compare values, not positions, when adding
     * ids.
     */
    public static final int my_readClipboard = myType+26;
    public static final int my_changedActivityOrientation = myType+12;
    public static final int my_getAndroidID = myType+13;
    public static final int my_getDeviceDetail = myType+14;
    public static final int my_getAppList = myType+15;
    public static final int my_getSdcardDir = myType+16;
    public static final int my_isPackageInstalled = myType+17;
    public static final int my_openPhotos = myType+20;
    public static final int my_chooseImage = myType+31;
    public static final int my_openCamera = myType+21;
    public static final int my_systemShare = myType+22;
    public static final int my_systemShareNew = myType+23;
    /**
     * 24 has a constant here but no entry in BridgeHelper's table.
     */
    public static final int my_systemScreenShot = myType+24;
    public static final int my_saveImgToGallery = myType+25;
    public static final int my_shareTextToApp = myType+30;
    public static final int my_shareImageToApp = myType+28;
    public static final int my_shareImageToSystem = myType+27;
    public static final int my_launchAppFromUrl = myType+29;
    public static final int my_copyFile = myType+18;
    /**
     * The general group ends its declarations at 19, while its highest value is 31.
     */
    public static final int my_readPropertyInZipComment = myType+19;
}
