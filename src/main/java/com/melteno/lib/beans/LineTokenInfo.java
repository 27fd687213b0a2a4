/*
 * Holds a Line uid and token and renders them as a JSON object with the keys linekUid and
 * lineToken, both as quoted strings.
 */
package com.melteno.lib.beans;

public class LineTokenInfo extends BaseInfo {
    String linekUid = null;
    String lineToken = null;
    public LineTokenInfo(String linekUid, String lineToken) {
        this.linekUid = linekUid;
        this.lineToken = lineToken;
    }

    @Override
    public String object2Jsonstr() {
        return "{\"linekUid\":\""+ this.linekUid +
                "\",\"lineToken\":\"" + this.lineToken +"\"}";
    }
}
