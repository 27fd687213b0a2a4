/*
 * Singleton entry point for the web game player. init stores the Cocos2dx activity and starts a
 * background check of the webview cache. playGame then opens ApiGamePlayActivity with the game
 * settings as intent extras.
 */
package com.melteno.lib.apiGame;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ApiGameController {

    static ApiGameController _instance = null;
    Cocos2dxActivity _ctx;

    public static ApiGameController getInstance() {
        if (_instance == null){
            _instance = new ApiGameController();
        }
        return _instance;
    }

    public void init(Cocos2dxActivity context) {
        _ctx = context;

        // 创建异步线程来检查和清理缓存
        CacheCleaner.checkAndCleanupCache(context);
    }

    /**
     * Needs init to have run first, since _ctx is dereferenced here; the activity is started on
     * the UI thread, so callers may use any thread.
     */
    public void playGame(String url, boolean fixPosition, boolean noQuitButton, String cacheDomains) {
        _ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(_ctx, ApiGamePlayActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("fixPosition", fixPosition);
                intent.putExtra("noQuitButton", noQuitButton);
                intent.putExtra("cacheDomains", cacheDomains);
                _ctx.startActivity(intent);
            }
        });
    }
}
