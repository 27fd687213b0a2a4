/*
 * Numbers seven native event types from 1 to 7 and keeps a parallel table of their names, so a
 * type value can index its own name.
 */
package com.melteno.lib.beans;

public class NativeMethodType {
    public static final int facebook_onLoginEvent                   = 1;
    public static final int googleplay_onQuerySkuDetailsEvent       = 2;
    public static final int googleplay_onPurchasesEvent             = 3;
    public static final int googleplay_onCachePurchaseTokenEvent    = 4;
    public static final int googleplay_onVerityCachePurchasesEvent  = 5;
    public static final int googleplay_onUnFinishConsumeEvent       = 6;
    public static final int line_onLoginEvent                       = 7;

    /**
     * Each index must equal its constant's value. Slot 0 is null because no type uses 0, and
     * NativeMethodNameList[3] is "googleplay_onPurchasesEvent". A new type needs its name at the
     * matching index.
     */
    public static final String[] NativeMethodNameList = {
            null,
            "facebook_onLoginEvent",
            "googleplay_onQuerySkuDetailsEvent",
            "googleplay_onPurchasesEvent",
            "googleplay_onCachePurchaseTokenEvent",
            "googleplay_onVerityCachePurchasesEvent",
            "googleplay_onUnFinishConsumeEvent",
            "line_onLoginEvent"
    };
}
