/*
 * Stand-in for the LINE SDK (sign-in service, not served here): only what LineUtils calls.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * Answers from the channel's session, which a successful login starts and logout ends.
 */
public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Checks only the stored session, whereas LINE's verifyToken asks its server.
     */
    public LineApiResponse<LineAccessToken> verifyToken() {
        return getCurrentAccessToken();
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineLoginResult session = LineLoginApi.getSession(channelId);
        return new LineApiResponse<>(session == null ? null : session.getLineCredential().getAccessToken());
    }

    public LineApiResponse<LineProfile> getProfile() {
        LineLoginResult session = LineLoginApi.getSession(channelId);
        return new LineApiResponse<>(session == null ? null : session.getLineProfile());
    }

    public LineApiResponse<Boolean> logout() {
        // No session to end is a failed logout.
        return new LineApiResponse<>(LineLoginApi.endSession(channelId) ? Boolean.TRUE : null);
    }
}
