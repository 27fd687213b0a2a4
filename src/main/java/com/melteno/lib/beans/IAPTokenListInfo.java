/*
 * Collects IAPTokenInfo objects in insertion order and serializes them as a JSON array under the
 * key tokenInfoList, made from each element's own JSON text.
 */
package com.melteno.lib.beans;

import java.util.ArrayList;
import java.util.List;

public class IAPTokenListInfo extends BaseInfo {
    List<IAPTokenInfo> tokenInfoList = null;

    public IAPTokenListInfo(){
        tokenInfoList = new ArrayList();
    }

    public void add(IAPTokenInfo tokenInfo) {
        tokenInfoList.add(tokenInfo);
    }

    @Override
    public String object2Jsonstr() {
        String tokenInfoListStr = "";
        for (int i = 0; i < tokenInfoList.size(); i++) {
            tokenInfoListStr += tokenInfoList.get(i).object2Jsonstr();
            // A comma follows every element except the last: two items give A,B, and an empty list
            // gives {"tokenInfoList":[]}.
            if (i < tokenInfoList.size()-1){
                tokenInfoListStr += ",";
            }
        }
        return "{\"tokenInfoList\":[" + tokenInfoListStr + "]}";
    }
}
