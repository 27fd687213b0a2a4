/*
 * Stand-in for the Cocos2d-x script bridge: there is no script engine here, so each script that
 * would be evaluated is logged under TAG, where the start and the tests read it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
