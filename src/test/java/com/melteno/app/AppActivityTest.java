/*
 * Robolectric checks of the launch flow and of the bridge table, which AppActivity.onBridge
 * returns as JSON mapping ids to class@method strings.
 */
package com.melteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startShowsSplashThatOnlyTheGameCloses() {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, started).setup();
        // onKeyDown returning true means the back key was consumed, so the splash stays open until
        // the game calls onCloseSplash.
        assertTrue(splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.get().isFinishing());

        AppActivity.onCloseSplash();
        // Idling runs any work that onCloseSplash posted to the main thread before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void everyBridgeIdNamesAStaticCallMethod() throws Exception {
        Map<?, ?> bridge = new Gson().fromJson(AppActivity.onBridge(), Map.class);
        // This count pins the table size, so adding or removing an id means updating it here.
        assertEquals(44, bridge.size());
        assertEquals("com.melteno.lib.bridge.CalleeWrapper$getDeviceLanguageCallee@call", bridge.get("10"));
        for (Object callee : bridge.values()) {
            String[] target = callee.toString().split("@");
            boolean found = false;
            // getMethods lists only public methods, so each target must be public and static. A
            // bad class name throws ClassNotFoundException and fails the test.
            for (Method method : Class.forName(target[0]).getMethods()) {
                found |= method.getName().equals(target[1]) && Modifier.isStatic(method.getModifiers());
            }
            assertTrue(callee.toString(), found);
        }
    }
}
