/*
 * Static helpers that script code calls for device work: clipboard, screen orientation, device and
 * installed-app information, saving to the gallery, sharing images or text through system intents,
 * opening URLs, hiding system bars and dp conversion. Most methods get the current activity from
 * AppActivity.getContext(). Those that touch the UI or start activities post their work with
 * runOnUiThread, so they return before it happens. Results that must go back to script code are
 * sent later through CallJsUtils, keyed by a funcCode. The information getters instead return a
 * string directly, often Gson JSON or a fixed error message. File copying and the RTMP
 * notifications are delegated to Utils.
 */
package com.melteno.lib.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.melteno.app.AppActivity;
import com.melteno.lib.beans.CommonResult;
import com.melteno.lib.myTools.ApkTools;
import com.melteno.lib.myTools.CallJsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Tools {
    private static final String TAG = Tools.class.getSimpleName();
    /**
     * Codes accepted by changedActivityOrientation. Any other value leaves the requested
     * orientation unchanged.
     */
    static final int ORIENTATION_PORTRAIT = 1;
    static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * Unlike most methods here it does not post to the UI thread. Toast.makeText needs a thread
     * with a Looper, so callers must already be on one.
     */
    static void toast(String message) {
        Toast.makeText(AppActivity.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void copyToClipboard(final String text) {
        final AppActivity ctx = AppActivity.getContext();
        // The clipboard write is posted to the UI thread, so the copy lands after this method has
        // returned.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is null; only the plain text is stored.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            }
        });
    }

    //读剪贴板
    public static void readClipboard(final int funcCode) {
        // Reads on the UI thread and answers through funcCode on every path. It sends the first
        // item's text when there is one, and an empty string when there is no clip or the clip has
        // no items. A non-text first item makes getText() null, so toString throws, and the catch
        // also answers with an empty string.
        final AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);

                    // 获取剪贴板内容
                    ClipData clipData = clipboard.getPrimaryClip();
                    String text = "";
                    if (clipData != null && clipData.getItemCount() > 0) {
                        ClipData.Item item = clipData.getItemAt(0);
                        text = item.getText().toString();
                        Log.d("TAG", "剪贴板中的文本内容：" + text);
                    }
                    CallJsUtils.callJsWithFunctionCode(ctx, funcCode, text);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallJsUtils.callJsWithFunctionCode(ctx, funcCode, "");
                }
            }
        });
    }

    /**
     * A value of 1 requests portrait and 2 requests landscape. The request is applied on the UI
     * thread after this method returns.
     */
    public static void changedActivityOrientation(final int orientation) {
        Log.v(TAG, "changedActivityOrientation");
        final AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (orientation) {
                    case ORIENTATION_PORTRAIT:
                        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case ORIENTATION_LANDSCAPE:
                        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
            }
        });
    }

    /**
     * Reads the ANDROID_ID setting through the activity's content resolver, synchronously on the
     * calling thread.
     */
    public static String getAndroidID() {
        Log.v(TAG, "getAndroidID");
        AppActivity activity = AppActivity.getContext();
        return Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the absolute external storage path only when the state is exactly MEDIA_MOUNTED. Any
     * other state, including read-only mounted, gives an empty string.
     */
    public static String getSdcardDir() {
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            return sdcardDir.getAbsolutePath();
        }
        return "";
    }

    /**
     * Public wrapper, because Utils.copyFile and Utils.copyFolder are package-private.
     */
    public static void copyFile(String src, String des) {
        Utils.copyFile(src, des);
    }

    public static void copyFolder(String src, String des) {
        Utils.copyFolder(src, des);
    }

    /**
     * getPackageInfo throws for an unknown package name, and the catch turns that into false, so
     * true means the package manager returned info.
     */
    public static boolean isPackageInstalled(String packageName) {
        AppActivity activity = AppActivity.getContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Inserts the image file into MediaStore, then broadcasts a media scan for the same path. It
     * reports CommonResult 0 "success" or 2 "failed" through funcCode, and a funcCode of 0 means
     * no callback is sent on either path.
     */
    public static void saveImgToGallery(int funcCode, String path) {
        Log.v(TAG, "saveImgToGallery");
        AppActivity activity = AppActivity.getContext();
        try {
            // Save the picture to the gallery
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, "", "");
            // Refresh album
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            activity.sendBroadcast(intent);

            if (funcCode != 0) {
                CallJsUtils.callJsWithFunctionCode(activity, funcCode, new CommonResult(0, "success"));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            if (funcCode != 0) {
                CallJsUtils.callJsWithFunctionCode(activity, funcCode, new CommonResult(2, "failed"));
            }
        }
    }

    public static void shareWechatFriend(String imgFilePath) {
        Log.v(TAG, "shareWechatFriend");
        AppActivity activity = AppActivity.getContext();

        Intent intent = new Intent();

        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到微信好友");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgFilePath)));
        activity.startActivity(intent);
    }

    /**
     * Same flow as shareWechatFriend but aimed at the other fixed component, and it also logs the
     * image path.
     */
    public static void shareWechatTimeline(String imgFilePath) {
        Log.v(TAG, "shareWechatTimeline:" + imgFilePath);
        AppActivity activity = AppActivity.getContext();

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到微信朋友圈");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgFilePath)));
        activity.startActivity(intent);
    }

    /**
     * Sends the code as a decimal string, e.g. 7 becomes "7", to the script handler under the name
     * notifyRtmpInfo.
     */
    public static void notifyRtmpInfo(int errorCode) {
        Log.v(TAG, "notifyRtmpInfo: " + errorCode);
        Utils.onNativeCallScript("notifyRtmpInfo", String.valueOf(errorCode));
    }

    public static void notifyRtmpError(int errorCode) {
        Log.v(TAG, "notifyRtmpError: " + errorCode);
        Utils.onNativeCallScript("notifyRtmpError", String.valueOf(errorCode));
    }

    public static void notifyRtmpPrepared() {
        Log.v(TAG, "notifyRtmpPrepared");
        // A null value reaches Utils.toJsStringLiteral, where String.valueOf turns it into the
        // text null, so the script receives the quoted string "null" rather than a JS null.
        Utils.onNativeCallScript("notifyRtmpPrepared", null);
    }

    public static void notifyRtmpCompletion() {
        Log.v(TAG, "notifyRtmpCompletion");
        Utils.onNativeCallScript("notifyRtmpCompletion", null);
    }

    /**
     * Returns the property ApkTools reads from the APK comment, or an empty string when that read
     * throws.
     */
    public static String readPropertyInZipComment() {
        Log.v(TAG, "readPropertyInZipComment");
        String marketName = "";
        try {
            marketName = ApkTools.readPropertyInComment(AppActivity.getContext());
        } catch (Exception ee) {
            Log.e(TAG, "读取comment的属性错误");
        }

        return marketName;
    }

    /**
     * Collects build fields, the default locale's language, the SIM operator name and total memory
     * into a flat map and returns it as a JSON object. Any exception returns a fixed plain-text
     * message instead, so callers must tell the two apart.
     */
    public static String getDeviceDetail() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AppActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getSimOperatorName();

            // HashMap gives no fixed key order in the resulting JSON.
            Map<String, String> m = new HashMap<>();
            m.put("fingerprint", Build.FINGERPRINT);
            m.put("hardware", Build.HARDWARE);
            m.put("buildHost", Build.HOST);
            m.put("buildTime", String.valueOf(Build.TIME));
            m.put("language", Locale.getDefault().getLanguage());
            m.put("osVersion", Build.VERSION.RELEASE);
            m.put("model", Build.MODEL);
            m.put("brand", Build.BRAND);
            m.put("simopera", operatorName);
            m.put("memory", getMemory());

            Gson gson = new Gson();
            return gson.toJson(m);
        } catch (Exception ee) {
            return "Error obtaining device details";
        }
    }

    /**
     * Total RAM in whole mebibytes with an M suffix, truncated by integer division. For example,
     * 3000000000 bytes / 1048576 = 2861, giving "2861M". Any exception yields an empty string.
     */
    private static String getMemory() {
        try {
            ActivityManager activityManager = (ActivityManager) AppActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return String.format("%dM", memoryInfo.totalMem / 1048576L);
        } catch (Exception ee) {
            return "";
        }
    }

    /**
     * Above API 29 it returns a fixed message instead of JSON. Otherwise it returns a JSON array
     * with name, package and first-install time in epoch milliseconds for each non-system package,
     * or a fixed message if anything throws.
     */
    public static String getAppList() {
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
            Log.w(TAG, "Android 11 does not allow you to get a list of apps");
            return "Android 11 does not allow you to get a list of apps";
        }
        try {
            List<Map<String, String>> result = new LinkedList<>();
            PackageManager pm = AppActivity.getContext().getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                String appName = pm.getApplicationLabel(applicationInfo).toString();
                String packageName = packageInfo.packageName;
                //不读取系统app
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                    Map<String, String> t = new HashMap<>();
                    t.put("appName", appName);
                    t.put("packageName", packageName);
                    t.put("installTime", String.valueOf(packageInfo.firstInstallTime));
                    result.add(t);
                }
            }
            Gson gson = new Gson();
            return gson.toJson(result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to obtain the application list information");
            return "Failed to obtain the application list information";
        }
    }

    /**
     * On API 24 and above it takes the first locale in the configuration's list; earlier versions
     * use the single legacy locale field. The result is language-country, e.g. "en-US", and an
     * empty country gives "en-".
     */
    public static String getDeviceLanguage() {
        AppActivity activity = AppActivity.getContext();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Shares through a chooser using a content URI from the app's FileProvider with authority
     * packageName + ".fileprovider", which must match a provider declared for the app.
     * getUriForFile throws when the file lies outside the provider's configured paths, and the
     * catch then shows a toast.
     */
    public static void shareImageToSystem(final String imgPath, final String title) {
        Log.v(TAG, "shareImageToSystem");
        final AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(imgPath);
                    Uri imageUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
                    if (imageUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // Gives the receiving app read access to the content URI; without it the
                        // target cannot open the image.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                        // Starts the chooser only if at least one activity accepts the intent;
                        // otherwise a toast is shown.
                        if (shareIntent.resolveActivity(ctx.getPackageManager()) != null) {
                            ctx.startActivity(Intent.createChooser(shareIntent, title));
                        } else {
                            Toast.makeText(ctx, "No app available to share the image", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "shareImage failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same as shareImageToSystem, except setPackage restricts matching to packageName. If that app
     * is not installed, resolveActivity returns null and the no-app toast appears.
     */
    public static void shareImageToApp(final String imgPath, final String title, final String packageName) {
        Log.v(TAG, "shareImageToApp:" + packageName);
        final AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(imgPath);
                    Uri imageUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
                    if (imageUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/*");
                        shareIntent.setPackage(packageName);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        if (shareIntent.resolveActivity(ctx.getPackageManager()) != null) {
                            ctx.startActivity(Intent.createChooser(shareIntent, title));
                        } else {
                            Toast.makeText(ctx, "No app available to share the image", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "shareImage failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Text variant, restricted to packageName, with a fixed chooser title. No URI grant is needed
     * because the text travels inside the intent.
     */
    public static void shareTextToApp(final String text, final String packageName) {
        Log.v(TAG, "shareTextToApp:" + packageName);
        final AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage(packageName);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                    if (shareIntent.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(Intent.createChooser(shareIntent, "Share To"));
                    } else {
                        Toast.makeText(ctx, "No app available to share", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "shareText failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the URL with ACTION_VIEW on the UI thread. Any exception, such as no activity handling
     * the scheme, becomes a toast.
     */
    public static void launchAppFromUrl(final String url) {
        Log.v(TAG, "launchAppFromUrl: " + url);
        final AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the target activity start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "launchApp failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Always sets the legacy immersive-sticky flags on the decor view first. On API 31 and above
     * it also hides the navigation bars through WindowInsetsController, letting them reappear
     * briefly on swipe.
     */
    public static void hideSystemUI(Window window) {
        //隐藏虚拟按键
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(option);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                // 隐藏导航栏
                controller.hide(WindowInsets.Type.navigationBars());
                // 滑动时临时显示
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero. At density 2.75,
     * 10 dp gives 27.5 px, returned as 27.
     */
    public static int dp2px(Context ctx, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

}
