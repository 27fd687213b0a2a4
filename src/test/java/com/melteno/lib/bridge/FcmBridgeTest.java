/*
 * Starts the app twice and checks that the FCM token callee gives a token after the first start
 * and the same token after the second.
 */
package com.melteno.lib.bridge;

import static com.melteno.app.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FcmBridgeTest {

    @Test
    public void firstStartSavesTokenLaterStartKeepsIt() {
        startApp();
        // Runs the work posted to the main looper, so the token is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String token = CalleeWrapper.firebaseGetFcmTokenCallee.call();
        assertFalse(token.isEmpty());

        // Each fetch gives a new random token, so a refetch would show here.
        startApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, CalleeWrapper.firebaseGetFcmTokenCallee.call());
    }
}
