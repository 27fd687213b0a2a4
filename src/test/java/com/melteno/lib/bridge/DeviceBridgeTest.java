/*
 * Checks the device callees. They report language, Android ID, a device detail JSON, the app-list
 * message, the sdcard path and installed-package checks. Other tests here cover the clipboard,
 * screen orientation and file copy. The last test reads the channel from an APK zip comment and
 * the hash key from the package signatures. Robolectric shadows stand in for the device state and
 * the signing data.
 */
package com.melteno.lib.bridge;

import static com.melteno.app.TestSupport.awaitScript;
import static com.melteno.app.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.Gson;
import com.melteno.app.AppActivity;
import com.melteno.lib.myTools.ApkTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {

    @Test
    @Config(qualifiers = "fr-rCA")
    public void deviceInfo() {
        AppActivity app = startApp();
        // The fr-rCA qualifier is answered as the tag "fr-CA".
        assertEquals("fr-CA", CalleeWrapper.getDeviceLanguageCallee.call());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A device forwards Settings.System reads of android_id to Secure; Robolectric does not.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", CalleeWrapper.getAndroidIDCallee.call());

        // The detail answer is JSON; memory is a text ending in M.
        Map<?, ?> detail = new Gson().fromJson(CalleeWrapper.getDeviceDetailCallee.call(), Map.class);
        assertEquals(Build.MODEL, detail.get("model"));
        assertEquals(Build.VERSION.RELEASE, detail.get("osVersion"));
        assertTrue(((String) detail.get("memory")).endsWith("M"));

        assertEquals("Android 11 does not allow you to get a list of apps", CalleeWrapper.getAppListCallee.call());

        // A path is given only while storage is mounted; otherwise the answer is an empty string.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), CalleeWrapper.getSdcardDirCallee.call());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", CalleeWrapper.getSdcardDirCallee.call());

        // The app's own package counts as installed.
        assertTrue(CalleeWrapper.isPackageInstalledCallee.call(app.getPackageName()));
        assertFalse(CalleeWrapper.isPackageInstalledCallee.call("com.example.absent"));
    }

    @Test
    public void clipboardOrientationAndCopyFile() throws Exception {
        AppActivity app = startApp();
        CalleeWrapper.readClipboardCallee.call(5);
        // An empty clipboard answers the callback with an empty string.
        awaitScript("window['onNativeFunctionCodeCallback'](5,\"\")");
        CalleeWrapper.copyToClipboardCallee.call("say \"hi\"");
        CalleeWrapper.readClipboardCallee.call(6);
        // Quotes in the copied text arrive escaped inside the callback's string argument.
        awaitScript("window['onNativeFunctionCodeCallback'](6,\"say \\\"hi\\\"\")");

        // Code 1 gives portrait and code 2 gives landscape; after code 3 the requested orientation
        // is still portrait.
        CalleeWrapper.changedActivityOrientationCallee.call(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        CalleeWrapper.changedActivityOrientationCallee.call(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        CalleeWrapper.changedActivityOrientationCallee.call(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());

        File from = new File(app.getFilesDir(), "a.bin");
        byte[] data = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new java.util.Random(1).nextBytes(data);
        Files.write(from.toPath(), data);
        File to = new File(app.getFilesDir(), "b.bin");
        CalleeWrapper.copyFileCallee.call(from.getPath(), to.getPath());
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(to.toPath())));
        File none = new File(app.getFilesDir(), "c.bin");
        CalleeWrapper.copyFileCallee.call(new File(app.getFilesDir(), "missing").getPath(), none.getPath());
        // A missing source leaves no destination file.
        assertFalse(none.exists());
    }

    @Test
    public void channelFromZipCommentAndHashKey() throws Exception {
        AppActivity app = startApp();
        byte[] text = "channel=store_7".getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1024];
        // The block starts with the text length as two big-endian bytes: 15 gives 0x00 and 0x0F.
        // The text follows, and zeros fill the rest of the 1024 bytes.
        block[0] = (byte) (text.length >> 8);
        block[1] = (byte) text.length;
        System.arraycopy(text, 0, block, 2, text.length);
        // ISO-8859-1 maps each byte to one char and back, so the zip comment holds exactly these
        // bytes. Pointing sourceDir at the fake APK makes the callee read it.
        app.getApplicationInfo().sourceDir = apk(app, "ch.apk", new String(block, StandardCharsets.ISO_8859_1));
        assertEquals("channel=store_7", CalleeWrapper.readPropertyInZipCommentCallee.call());
        app.getApplicationInfo().sourceDir = apk(app, "plain.apk", null);
        // An APK without a comment gives an empty string.
        assertEquals("", CalleeWrapper.readPropertyInZipCommentCallee.call());

        byte[] cert = {1, 2, 3, 4, 5};
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(cert)};
        // The expected key is the Base64 SHA-1 of the signature bytes, followed by a newline, one
        // entry per signature.
        String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert));
        assertEquals(Collections.singletonList(sha + "\n"), ApkTools.getHashKey(app));
    }

    /**
     * Writes a minimal zip with one 100-byte entry and, unless comment is null, that comment, then
     * returns its path.
     */
    private static String apk(AppActivity app, String name, String comment) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file), StandardCharsets.ISO_8859_1)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[100]);
            zip.closeEntry();
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return file.getPath();
    }
}
