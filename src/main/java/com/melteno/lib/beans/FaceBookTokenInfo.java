/*
 * Holds a Facebook user id and token, set once by the constructor, and renders them as a two-key
 * JSON object whose values are always quoted strings.
 */
package com.melteno.lib.beans;

public class FaceBookTokenInfo extends BaseInfo {
    String facebookUid = null;
    String facebookToken = null;
    public FaceBookTokenInfo(String facebookUid, String facebookToken) {
        this.facebookUid = facebookUid;
        this.facebookToken = facebookToken;
    }

    @Override
    public String object2Jsonstr() {
        return "{\"facebookUid\":\""+ this.facebookUid + 
                "\",\"facebookToken\":\""+ this.facebookToken + "\"}";
    }
}
