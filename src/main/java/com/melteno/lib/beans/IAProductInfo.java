/*
 * Holds a product id and a price, and renders both as quoted strings in a two-field JSON object
 * built by concatenation.
 */
package com.melteno.lib.beans;

public class IAProductInfo extends BaseInfo {
    String productId = null;
    String price = null;

    public IAProductInfo(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    @Override
    public String object2Jsonstr() {
        return "{\"productId\":\"" + this.productId +
                "\",\"price\":\"" + this.price + "\"}";
    }
}
