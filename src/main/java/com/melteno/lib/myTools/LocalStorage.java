/*
 * Reads and writes one string file at the given relative path under the app's internal files
 * directory. The constructor creates missing parent directories and sets the usable flag.
 * writeContent and readContent hand off to IoUtils only when that flag is set, and otherwise
 * return false or null.
 */
package com.melteno.lib.myTools;

import android.app.Activity;
import android.util.Log;

import com.melteno.lib.myTools.io.IoUtils;

import java.io.File;

/*
* 安卓本地存储写入操作封装，使用应用内部存储，模拟了IOS的沙盒
* */
public class LocalStorage {

    private final String TAG = LocalStorage.class.getName();
    private final Activity mActivity;

    private String mFilePath;
    private boolean usable = false;

    /**
     * filePath may include subdirectories, so "a/b.json" gives <filesDir>/a/b.json; only the
     * parent directories are requested here.
     */
    public LocalStorage(Activity activity, String filePath) {

        this.mActivity = activity;
        // 初始化文件保存路径
        this.mFilePath = this.mActivity.getFilesDir() + "/" + filePath;
        try {

            if (!IoUtils.exists(mFilePath)) {
                if (!IoUtils.mkdirp(new File(mFilePath).getParent())) {
                    Log.e(TAG, "saveConsumeRequestStatusRecord: Window sandbox file failed path:" + mFilePath);
                    // Returning here leaves usable false, so every later read and write is
                    // refused.
                    return;
                }
            }

            // 判断是否可用
            usable = true;
        } catch (Exception e) {
            Log.e(TAG, "saveConsumeRequestStatusRecord: file operation error", e);
        }
    }

    /**
     * 工具初始化是否成功
     */
    public boolean isUseable() {
        return usable;
    }

    public boolean writeContent(String content) {
        if (!isUseable()) {
            return false;
        }

        return IoUtils.writeString(mFilePath, content);
    }

    public String readContent() {
        if (!isUseable()) {
            return null;
        }

        return IoUtils.readString(mFilePath);
    }
}
