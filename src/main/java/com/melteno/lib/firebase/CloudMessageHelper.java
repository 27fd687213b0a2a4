/*
 * Keeps a Firebase Cloud Messaging registration token in the app's private SharedPreferences and
 * requests one only when none is stored. The constructor reads the saved value, and an empty
 * result, which includes the "" default when the key is absent, starts an asynchronous getToken
 * request. That request's completion listener writes the token back under the same preferences
 * file and key.
 */
package com.melteno.lib.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class CloudMessageHelper {

    Context _ctx;
    static final String TAG = CloudMessageHelper.class.getSimpleName();

    /**
     * Exceptions from the read or from starting the request are caught and only logged, so
     * construction does not throw.
     */
    public CloudMessageHelper(Context ctx) {
        this._ctx = ctx;

        try {
            String fcmToken = loadFCMToken();

            if (fcmToken.isEmpty()) {
                Log.d(TAG, "saved fcm token is empty, fetch token");

                fetchToken();
            }

        } catch (Exception e) {
            Log.e(TAG, "requestToken error");
        }
    }


    public String loadFCMToken() {

        SharedPreferences prefs = _ctx.getSharedPreferences(
                Const.PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" when the key is absent, which the constructor treats as having no token.
        return prefs.getString(Const.PREF_FCM_TOKEN, "");
    }


    // 异步获取FCM注册令牌，成功后保存到本地
    public void fetchToken() {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                // On failure nothing is saved, so the stored value stays empty and the next
                // construction requests a token again.
                if (!task.isSuccessful()) {
                    Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();


                Log.d(TAG, "save fcm-token: " + token);

                saveFCMToken(token);

            }
        });


    }

    // saveToken to SharedPreferences
    void saveFCMToken(String token) {
        SharedPreferences prefs = _ctx.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Const.PREF_FCM_TOKEN, token);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }


    /**
     * The constructor's read and the save both use these names, so changing either one loses track
     * of a token already stored.
     */
    static class Const {
        static final String PREFS_NAME = "FCM_Preferences";
        static final String PREF_FCM_TOKEN = "fcm_token";
    }
}
