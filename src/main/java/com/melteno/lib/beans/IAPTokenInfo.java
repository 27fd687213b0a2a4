/*
 * Holds four purchase strings, set once by the constructor, and renders them as one flat JSON
 * object. IAPTokenListInfo embeds this text as an element of its array.
 */
package com.melteno.lib.beans;

public class IAPTokenInfo extends BaseInfo {
    String packageName = null;
    String productId = null;
    String purchaseToken = null;
    String serviceOrderId = null;

    public IAPTokenInfo(String packageName, String productId, String purchaseToken, String serviceOrderId) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.serviceOrderId = serviceOrderId;
    }

    @Override
    public String object2Jsonstr() {
        // Values go between quotes exactly as stored, so a null field shows up as the text null
        // inside quotes, e.g. "productId":"null".
        return "{\"packageName\":\"" + this.packageName + 
                "\",\"productId\":\"" + this.productId +
                "\",\"purchaseToken\":\"" + this.purchaseToken +
                "\",\"serviceOrderId\":\"" + this.serviceOrderId + "\"}";
    }
}
