/*
 * Checks the share, gallery and image-pick callees by reading the intents Robolectric records as
 * started. Native graphics mode lets bitmaps really encode and decode. setUp writes a 300x200 PNG
 * into the files dir and clears earlier started activities, so each test sees only its own
 * intents. addSharer registers a fake app that accepts ACTION_SEND, and checkActivities(true)
 * makes starts with no matching activity fail.
 */
package com.melteno.lib.bridge;

import static com.melteno.app.TestSupport.awaitScript;
import static com.melteno.app.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melteno.app.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareBridgeTest {
    private AppActivity app;
    private File image;

    @Before
    public void setUp() throws Exception {
        app = startApp();
        shadowOf(app).clearNextStartedActivities();
        image = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Intent started() {
        // Each share here is wrapped in a chooser; started() returns the intent inside it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void addSharer(String pkg) {
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        // Any type with the DEFAULT category, so the package resolves as a target for ACTION_SEND.
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    @Test
    public void systemShares() {
        CalleeWrapper.systemShareCallee.call("https://game.example/i/1");
        Intent text = started();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("https://game.example/i/1", text.getStringExtra(Intent.EXTRA_TEXT));

        // An image path of "null" still gives a plain text share, sent to the named package.
        CalleeWrapper.systemShareNewCallee.call("hello", "null", "com.example.chat");
        text = started();
        assertEquals("text/plain", text.getType());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.chat", text.getPackage());

        // A real image path turns it into ACTION_SEND_MULTIPLE, and "undefined" as the package
        // sets none. The URI uses the "provider" authority.
        CalleeWrapper.systemShareNewCallee.call("hello", image.getPath(), "undefined");
        Intent img = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, img.getAction());
        assertEquals("image/*", img.getType());
        assertNull(img.getPackage());
        ArrayList<Uri> uris = img.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.melteno.app.provider/files/shot.png", uris.get(0).toString());

        // From here, starting an activity that no app handles fails.
        shadowOf(app.getApplication()).checkActivities(true);
        // The absent package starts nothing, and the failure is logged under the AppActivity tag.
        CalleeWrapper.systemShareNewCallee.call("hello", "", "com.example.absent");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("AppActivity").stream().anyMatch(l -> l.msg.startsWith("sysShareText Exception:")));
    }

    @Test
    public void sharesToApps() {
        addSharer("com.example.chat");
        CalleeWrapper.shareImageToSystemCallee.call(image.getPath(), "Pick");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("Pick", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent img = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, img.getAction());
        assertEquals("image/*", img.getType());
        // This callee uses the "fileprovider" authority, not "provider" as systemShareNew does,
        // and grants the receiver read access.
        assertEquals(Uri.parse("content://com.melteno.app.fileprovider/files/shot.png"), img.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((img.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        CalleeWrapper.shareImageToAppCallee.call(image.getPath(), "Pick", "com.example.chat");
        img = started();
        assertEquals("com.example.chat", img.getPackage());
        assertEquals(Uri.parse("content://com.melteno.app.fileprovider/files/shot.png"), img.getParcelableExtra(Intent.EXTRA_STREAM));
        CalleeWrapper.shareImageToAppCallee.call(image.getPath(), "Pick", "com.example.absent");
        assertEquals("No app available to share the image", ShadowToast.getTextOfLatestToast());
        // A file outside the files dir makes the share fail with a toast.
        CalleeWrapper.shareImageToSystemCallee.call("/proc/version", "Pick");
        assertEquals("shareImage failed", ShadowToast.getTextOfLatestToast());

        CalleeWrapper.shareTextToAppCallee.call("hi there", "com.example.chat");
        Intent text = started();
        assertEquals("text/plain", text.getType());
        assertEquals("hi there", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.chat", text.getPackage());
        // An absent package gives a toast and starts nothing.
        CalleeWrapper.shareTextToAppCallee.call("hi there", "com.example.absent");
        assertEquals("No app available to share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        CalleeWrapper.launchAppFromUrlCallee.call("line://msg/text/hi");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("line://msg/text/hi"), view.getData());
        // The view intent starts in a new task.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(app.getApplication()).checkActivities(true);
        CalleeWrapper.launchAppFromUrlCallee.call("line://msg/text/hi");
        assertEquals("launchApp failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveToGallery() {
        CalleeWrapper.saveImgToGalleryCallee.call(8, image.getPath());
        awaitScript("window['onNativeFunctionCodeCallback'](8,{\"errCode\":0,\"errMsg\":\"success\"})");
        CalleeWrapper.saveImgToGalleryCallee.call(9, new File(app.getFilesDir(), "none.png").getPath());
        // A missing file answers errCode 2.
        awaitScript("window['onNativeFunctionCodeCallback'](9,{\"errCode\":2,\"errMsg\":\"failed\"})");
    }

    @Test
    public void chooseImage() throws Exception {
        File saved = new File(app.getFilesDir(), "picked/out.jpg");
        // The folder "picked" does not exist yet, and the save creates it.
        CalleeWrapper.chooseImageCallee.call(11, saved.getPath(), 150);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        awaitScript("window['onNativeFunctionCodeCallback'](11,{\"errorCode\":0,\"errorMsg\":\"success\",\"imagePath\":\"" + saved.getPath() + "\"})");
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // 0xFF 0xD8 opens every JPEG, so the copy was re-encoded from PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        // Width 150 keeps the 3:2 ratio of the 300x200 source: 200 * 150 / 300 = 100.
        assertEquals(150, bounds.outWidth);
        assertEquals(100, bounds.outHeight);

        CalleeWrapper.chooseImageCallee.call(12, saved.getPath(), 150);
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Cancelling answers errorCode -1; only the start of the script is matched.
        awaitScript("window['onNativeFunctionCodeCallback'](12,{\"errorCode\":-1,");
    }
}
