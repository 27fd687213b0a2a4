/*
 * Replacement for the analytics SDK's event (the SDK is not served): a type and the time it was
 * made.
 */
package com.cocos.analytics.a;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private final String type;
    private final long time;

    public c(String type) {
        this.type = type;
        this.time = System.currentTimeMillis();
    }

    public JSONObject b() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("time", time);
        } catch (JSONException e) {
            com.cocos.analytics.c.b.a(e);
        }
        return json;
    }
}
