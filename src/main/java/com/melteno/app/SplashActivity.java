/*
 * Full-screen splash shown over AppActivity. It closes on whichever comes first: AppActivity
 * calling kill(), or an 8-second Timer started in onCreate. The live instance is kept in a
 * volatile static so kill() can run from the Timer thread or the UI thread. Back presses are
 * swallowed while it shows.
 */
package com.melteno.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.melteno.lib.utils.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    private static volatile SplashActivity sInstance = null;
    private Timer scheduleKillSelf = null;

    public static void kill(){
        // The instance is read once into a local, so an onDestroy clearing sInstance cannot null
        // it between the check and the use.
        SplashActivity instance = sInstance;
        if(instance != null){
            instance.finish();

            try {
                instance.overridePendingTransition(0, android.R.anim.fade_out);
            } catch (Exception e){
                Log.e("SplashActivity", "kill: "+e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(android.R.anim.fade_in, 0);
        super.onCreate(savedInstanceState);

        // 隐藏底部导航栏
        setContentView(R.layout.layout_splash);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);


        sInstance = this;

        scheduleKillSelf = new Timer();
        scheduleKillSelf.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, not the UI thread, and calls kill()
                // directly from there.
                kill();
            }
        }, 8000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tools.hideSystemUI(getWindow());
    }


    @Override
    protected void onDestroy() {
        sInstance = null;
        // Cancelling stops the pending 8-second kill when the splash was closed earlier by
        // AppActivity.
        scheduleKillSelf.cancel();
        scheduleKillSelf = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
