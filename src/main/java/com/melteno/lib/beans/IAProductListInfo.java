/*
 * Keeps IAProductInfo objects in the order they were added and serializes them as a JSON array
 * under the key productInfoList, joined by commas.
 */
package com.melteno.lib.beans;

import java.util.ArrayList;
import java.util.List;

public class IAProductListInfo extends BaseInfo {
    List<IAProductInfo> productInfoList = null;

    public IAProductListInfo(){
        productInfoList = new ArrayList();
    }

    public void add(IAProductInfo productInfo) {
        productInfoList.add(productInfo);
    }

    @Override
    public String object2Jsonstr() {
        String productInfoListStr = "";
        for (int i = 0; i < productInfoList.size(); i++) {
            // Each element's object2Jsonstr is called in list order. A null passed to add is
            // accepted there but throws NullPointerException here.
            productInfoListStr += productInfoList.get(i).object2Jsonstr();
            if (i < productInfoList.size()-1){
                productInfoListStr += ",";
            }
        }
        return "{\"productInfoList\":[" + productInfoListStr + "]}";
    }
}
