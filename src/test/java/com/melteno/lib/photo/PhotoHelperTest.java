package com.melteno.lib.photo;

import static com.melteno.app.TestSupport.awaitScript;
import static com.melteno.app.TestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.melteno.app.AppActivity;
import com.melteno.lib.myTools.CallJsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoHelperTest {

    static final byte[] IMAGE = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};

    static String pathIn(String script) {
        return script.substring(script.indexOf(",\"") + 2, script.lastIndexOf("\")"));
    }

    @Test
    public void cameraPhotoTakenOrCancelled() throws Exception {
        AppActivity app = startApp();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        AppActivity.openCamera("onCamera");
        Intent camera = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.melteno.app.provider", output.getAuthority());
        // The camera app writes to the file behind the uri (the provider's "cache" path).
        Files.write(new File(app.getCacheDir(), output.getLastPathSegment()).toPath(), IMAGE);
        shadowOf(app).receiveResult(camera, Activity.RESULT_OK, null);
        File photo = new File(pathIn(awaitScript("window['onCamera'](0,")));
        assertArrayEquals(IMAGE, Files.readAllBytes(photo.toPath()));

        AppActivity.openCamera("onCamera");
        camera = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(camera, Activity.RESULT_CANCELED, null);
        awaitScript("window['onCamera'](13,");

        // Quotes, backslashes and line breaks in the data stay inside the script string.
        CallJsUtils.onNativeCallScriptByMethodName(app, "onCamera", 0, "it's\\\n");
        awaitScript("window['onCamera'](0,\"it\\u0027s\\\\\\n\")}");
    }

    @Test
    public void cameraOpensOnlyOnceGranted() {
        AppActivity app = startApp();
        String[] camera = {Manifest.permission.CAMERA};

        AppActivity.openCamera("onCamera");
        assertEquals(camera[0], shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(app).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).clearNextStartedActivities();
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode,
                camera, new int[]{PackageManager.PERMISSION_DENIED});
        awaitScript("window['onCamera'](14,");
        assertNull(shadowOf(app).getNextStartedActivityForResult());

        // A new start: the answer above skipped the framework, which would end the pending request.
        app = startApp();
        AppActivity.openCamera("onCamera");
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app.getApplication()).grantPermissions(camera);
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode,
                camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(app).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void albumImagePickedOrCancelled() throws Exception {
        AppActivity app = startApp();
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), IMAGE);

        AppActivity.openPhotos("onPhotos");
        Intent album = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals("image/*", album.getType());
        shadowOf(app).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File copy = new File(pathIn(awaitScript("window['onPhotos'](0,")));
        assertEquals(app.getCacheDir(), copy.getParentFile());
        assertArrayEquals(IMAGE, Files.readAllBytes(copy.toPath()));

        AppActivity.openPhotos("onPhotos");
        album = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(album, Activity.RESULT_CANCELED, null);
        awaitScript("window['onPhotos'](15,");
    }
}
