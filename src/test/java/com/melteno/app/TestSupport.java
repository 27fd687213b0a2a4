package com.melteno.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as the launcher does and reads what the game's script receives.
 */
public final class TestSupport {

    public static AppActivity startApp() {
        try {
            // FileProvider keeps each authority's roots in a static map, but each test has its own
            // data folder.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Every script that reached evalString so far. */
    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // A script appears in this list only if it was logged under the bridge's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Lets the main looper and background work run until a script holds the text; 10 s at most. */
    public static String awaitScript(String text) {
        // The check runs every 20 ms. A script from an earlier call that holds the text matches
        // too.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : scripts()) {
                if (script.contains(text)) {
                    return script;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail always throws. The return below is only there so the method compiles.
        fail("no script with " + text + " in " + scripts());
        return null;
    }
}
