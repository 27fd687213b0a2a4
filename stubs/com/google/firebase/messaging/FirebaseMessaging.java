/*
 * Stand-in for Firebase Messaging (a push service that issues no token without a Google project
 * and its servers): getToken() completes at once with a new random registration token.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * A new token each call; Firebase keeps one per install.
     */
    public Task<String> getToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(token.toString());
        return source.getTask();
    }
}
