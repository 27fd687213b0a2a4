/*
 * Stand-in for the LINE SDK (sign-in service, not served here): only what LineUtils calls.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * The login intent goes to the LINE app, which sends back the extras userId, displayName and
 * accessToken, or error. A successful login is held in memory as the channel's session.
 */
public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.stub.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channelId";

    private static final Map<String, LineLoginResult> sessions = new HashMap<>();
    private static String loginChannelId = null;

    /**
     * Params and context are ignored, unlike LINE's login, which asks for the scopes given.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        loginChannelId = channelId;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("error")) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null, intent.getStringExtra("error"));
        }
        if (intent == null || intent.getStringExtra("accessToken") == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        LineLoginResult result = new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(intent.getStringExtra("userId"), intent.getStringExtra("displayName")),
                new LineCredential(new LineAccessToken(intent.getStringExtra("accessToken"))), null);
        synchronized (sessions) {
            sessions.put(loginChannelId, result);
        }
        return result;
    }

    public static LineLoginResult getSession(String channelId) {
        synchronized (sessions) {
            return sessions.get(channelId);
        }
    }

    public static boolean endSession(String channelId) {
        synchronized (sessions) {
            return sessions.remove(channelId) != null;
        }
    }
}
