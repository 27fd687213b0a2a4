/*
 * Full-screen activity that loads a game URL from its launch intent into a PlayWebView with a
 * floating exit button. onCreate keeps the screen on, hides the system UI, hands the webview a set
 * of cache domains and loads the URL. With fixPosition set, the button stays hidden until the
 * webview's next layout pass, then moves to the top-left corner of a centred 16:9 area, and every
 * configuration change repeats this. _flagQuitBtnShow is the switch that showQuitButton,
 * hideQuitButton and the layout listener all read. The back key and the button both open a confirm
 * dialog whose yes button finishes the activity.
 */
package com.melteno.lib.apiGame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.melteno.app.R;
import com.melteno.lib.utils.Tools;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ApiGamePlayActivity extends Activity {

    static final String TAG = ApiGamePlayActivity.class.getSimpleName();

    PlayWebView _webview;
    ImageButton _btnExit;

    /**
     * Read from the intent in onCreate; showQuitButton and onConfigurationChanged check it to
     * decide whether to reposition the button.
     */
    boolean _fixPosition = false;
    /**
     * Starts true, so the button shows unless hideQuitButton runs; the layout listener reads it
     * when it fires, not when it is registered.
     */
    boolean _flagQuitBtnShow = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Tools.hideSystemUI(getWindow());

        setContentView(R.layout.activity_api_game_play);

        // Must come after setContentView, because initView looks the views up in that layout.
        initView();

        String url = getIntent().getStringExtra("url");
        Set<String> cacheDomains = new HashSet<>();
        if (url != null) {
            String cacheDomainValue = getIntent().getStringExtra("cacheDomains");
            if (cacheDomainValue != null && !cacheDomainValue.isEmpty()) {
                // Commas and semicolons both separate domains; for example "a.com, b.com;;c.com"
                // splits into "a.com", " b.com", "" and "c.com", and after trimming and skipping
                // empties the set holds three entries, with duplicates collapsed.
                String[] domains = cacheDomainValue.split("[,;]");
                for(String domain : domains) {
                    String trimmedDomain = domain.trim();
                    if (!trimmedDomain.isEmpty()) {
                        cacheDomains.add(trimmedDomain);
                    }
                }
                Log.i(TAG, "cacheDomains: " + cacheDomains);
            }
            else {
                Log.w(TAG, "no cache domains");
            }

            // An empty set is passed when the extra is absent or blank.
            _webview.setCacheDomains(cacheDomains);

            Log.i(TAG, "gameUrl " + url);
            _webview.loadUrl(url);

            // Only read when a URL is present; without one it stays false.
            _fixPosition = getIntent().getBooleanExtra("fixPosition", false);

            if (_fixPosition) {
                listenWebviewLayoutToFixPos();
            }

            // Read after listenWebviewLayoutToFixPos, so the listener may already be registered.
            // It shows the button only while _flagQuitBtnShow is set, so the button stays hidden
            // until showQuitButton is called.
            boolean noQuitButton = getIntent().getBooleanExtra("noQuitButton", false);
            if (noQuitButton) {
                Log.i(TAG, "不显示退出按钮的游戏");
                hideQuitButton();
            }
        }
        else {
            // Without a URL nothing is loaded, and fixPosition and noQuitButton are never applied.
            Log.w(TAG, "no game url");
        }
    }

    void initView() {
        _webview = findViewById(R.id.webview);
        _btnExit = findViewById(R.id.floating_button);
        _btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExitDialog();
            }
        });
    }

    /**
     * Defers positioning until the webview has been laid out, since before the first layout pass
     * its width and height are still zero.
     */
    void listenWebviewLayoutToFixPos() {

        // When the button is turned off, no listener is registered and the button is just kept
        // hidden.
        if (!_flagQuitBtnShow) {
            hideQuitButton();
            return;
        }

        _webview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The listener removes itself, so each call repositions the button once rather
                // than on every later layout.
                _webview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Visibility is taken from the flag at the moment the layout happens, so a
                // hideQuitButton call in between still wins.
                _btnExit.setVisibility(_flagQuitBtnShow ? View.VISIBLE : View.GONE);

                fixCloseButtonPosition();
            }
        });
        // Hidden until the listener places it, so it is not shown at its old margins first.
        _btnExit.setVisibility(View.GONE);
    }

    /**
     * Fits the largest 16:9 box, or 9:16 in portrait, inside the webview and centres it. For a
     * 2400x1080 view the ratio 2.22 is at least 16/9, so the height stays 1080, the width becomes
     * 1920, left is 240 and top is 0. For a 1200x1600 portrait view the ratio 1.33 is below 16/9,
     * so the height stays 1600, the width becomes 900 and left is 150.
     */
    void fixCloseButtonPosition() {

        Log.v(TAG, "fixCloseButtonPosition");

        int contentWidth, contentHeight, contentLeft, contentTop;
        int screenWidth = _webview.getWidth();
        int screenHeight = _webview.getHeight();

        // A square view takes this landscape branch.
        if (screenWidth >= screenHeight) {
            if (((float)screenWidth / screenHeight) < (16.0f / 9.0f)) {
                contentWidth = screenWidth;
                contentHeight = (int)(contentWidth * 9.0 / 16.0);
            }
            else {
                contentHeight = screenHeight;
                contentWidth = (int)(contentHeight * 16.0 / 9.0);
            }
        }
        else {
            if (((float)screenHeight / screenWidth) < (16.0f / 9.0f)) {
                contentHeight = screenHeight;
                contentWidth = (int)(contentHeight * 9.0 / 16.0);
            }
            else {
                contentWidth = screenWidth;
                contentHeight = (int)(contentWidth * 16.0 / 9.0);
            }
        }

        // Integer halves of the leftover space centre the box; odd remainders are truncated.
        contentTop = (screenHeight - contentHeight) / 2;
        contentLeft = (screenWidth - contentWidth) / 2;

        Log.v(TAG, "-------------");
        Log.v(TAG, String.format("screenWidth: %d, screenHeight: %d", screenWidth, screenHeight));
        Log.v(TAG, String.format("contentWidth: %d, contentHeight: %d", contentWidth, contentHeight));
        Log.v(TAG, String.format("contentTop: %d, contentLeft: %d", contentTop, contentLeft));

        // The cast requires the button's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutPara = (FrameLayout.LayoutParams) _btnExit.getLayoutParams();
        // Insets the button 16dp, converted to pixels, from the content box's top-left corner.
        int margin = Tools.dp2px(this, 16.0f);
        layoutPara.leftMargin = contentLeft + margin;
        layoutPara.topMargin = contentTop + margin;

        Log.v(TAG, String.format("leftMargin: %d, topMargin: %d", layoutPara.leftMargin, layoutPara.topMargin));

        _btnExit.setLayoutParams(layoutPara);
    }

    @Override
    public void onBackPressed() {
        openExitDialog();
    }

    /**
     * Builds a fresh dialog on every call from the dialog_exit layout; yes closes the whole
     * activity and no only dismisses the dialog.
     */
    void openExitDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        builder.setView(dialogView);

        final AlertDialog exitDialog = builder.create();
        // Clears the window background so that only the inflated layout is drawn.
        Objects.requireNonNull(exitDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        Button btnYes = dialogView.findViewById(R.id.button_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnNo = dialogView.findViewById(R.id.button_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Calls the same Tools.hideSystemUI as onCreate, so the window goes back to that
                // state after the dialog closes by either button.
                Tools.hideSystemUI(getWindow());
            }
        });

        exitDialog.show();
    }

    /**
     * The flag is stored even when the button has not been looked up yet, so a later layout
     * listener will still show it.
     */
    public void showQuitButton() {
        _flagQuitBtnShow = true;

        if (_btnExit != null) {
            _btnExit.setVisibility(View.VISIBLE);

            if (_fixPosition) {
                fixCloseButtonPosition();
            }
        }
    }

    /**
     * Hiding records the flag, so any layout listener still pending keeps the button GONE when it
     * fires.
     */
    public void hideQuitButton() {
        _flagQuitBtnShow = false;

        if (_btnExit != null) {
            _btnExit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After rotation or resize the webview gets new dimensions, so the button is hidden and
        // placed again on the next layout pass.
        if (_fixPosition) {
            listenWebviewLayoutToFixPos();
        }
    }
}
