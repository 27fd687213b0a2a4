package com.melteno.lib.bridge;

import static com.melteno.app.TestSupport.awaitScript;
import static com.melteno.app.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.melteno.app.AppActivity;
import com.melteno.lib.beans.NativeMethodErrorCode;
import com.melteno.lib.beans.NativeMethodType;
import com.melteno.lib.line.LineUtils;
import com.melteno.lib.myTools.CallJsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LineBridgeTest {

    static final String EVENT = "window['line_onLoginEvent']('";

    /** Login runs on a pool thread that then starts the LINE app; waits for that start. */
    static Intent awaitLoginIntent(AppActivity app) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            if (started != null && LineLoginApi.ACTION_LOGIN.equals(started.intent.getAction())) {
                return started.intent;
            }
            Thread.sleep(20);
        }
        fail("no LINE login started");
        return null;
    }

    static void logOutAndWait(AppActivity app) throws Exception {
        LineUtils.logOut(app);
        for (int i = 0; i < 500 && !CalleeWrapper.getLineTokenCallee.call().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("", CalleeWrapper.getLineTokenCallee.call());
    }

    @Test
    public void loginAnswersScriptAndKeepsSession() throws Exception {
        AppActivity app = startApp();
        // The LINE session outlives a test; start logged out.
        logOutAndWait(app);
        shadowOf(app).clearNextStartedActivities();

        CalleeWrapper.loginByLineCallee.call();
        Intent login = awaitLoginIntent(app);
        assertEquals(LineUtils.LINE_CHANNEL_ID, login.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        shadowOf(app).receiveResult(login, Activity.RESULT_CANCELED, null);
        awaitScript(EVENT + "101',");

        CalleeWrapper.loginByLineCallee.call();
        shadowOf(app).receiveResult(awaitLoginIntent(app), Activity.RESULT_OK,
                new Intent().putExtra("error", "server down"));
        awaitScript(EVENT + "201',");

        CalleeWrapper.loginByLineCallee.call();
        shadowOf(app).receiveResult(awaitLoginIntent(app), Activity.RESULT_OK, new Intent()
                .putExtra("userId", "U1").putExtra("displayName", "Ann").putExtra("accessToken", "T1"));
        String success = EVENT + "0',\"{\\\"linekUid\\\":\\\"U1\\\",\\\"lineToken\\\":\\\"T1\\\"}\")";
        awaitScript(success);
        assertEquals("T1", CalleeWrapper.getLineTokenCallee.call());

        // Logged in: a new login answers from the session without the LINE app.
        ShadowLog.clear();
        CalleeWrapper.loginByLineCallee.call();
        awaitScript(success);
        assertNull(shadowOf(app).getNextStartedActivityForResult());

        // A quote, backslash or carriage return stays inside the script string; a newline becomes -.
        CallJsUtils.onNativeCallScript(app, NativeMethodType.line_onLoginEvent,
                NativeMethodErrorCode.lineUnknownError, "it's\\\r\n");
        awaitScript(EVENT + "201',\"it\\u0027s\\\\\\r-\")}");

        logOutAndWait(app);
    }

    @Test
    public void shareOpensLineWithText() {
        AppActivity app = startApp();
        CalleeWrapper.shareByLineCallee.call("50% off? #win");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("line://msg/text/50%25%20off%3F%20%23win", share.getDataString());
        assertEquals("50% off? #win", share.getData().getLastPathSegment());
    }
}
