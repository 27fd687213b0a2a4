/*
 * Checks two things: that the Tools RTMP notifications reach the page as script calls, in the
 * order they were sent, and that the billing and login beans render the expected JSON.
 */
package com.melteno.lib.beans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melteno.app.TestSupport;
import com.melteno.lib.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    /**
     * Lets expected JSON and scripts be written with single quotes. For example, {'a':'b'} becomes
     * {"a":"b"}.
     */
    static String q(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void rtmpNotificationsReachScript() {
        TestSupport.startApp();
        Tools.notifyRtmpInfo(3);
        Tools.notifyRtmpError(-2);
        Tools.notifyRtmpPrepared();
        Tools.notifyRtmpCompletion();
        // Runs the work posted to the main looper, so the scripts exist before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // Info and Error send their number as text, while Prepared and Completion send the string
        // "null".
        String f = q("if(window.onNativeCallScript){window.onNativeCallScript('%s','%s')}");
        assertEquals(Arrays.asList(String.format(f, "notifyRtmpInfo", "3"), String.format(f, "notifyRtmpError", "-2"),
                String.format(f, "notifyRtmpPrepared", "null"), String.format(f, "notifyRtmpCompletion", "null")),
                TestSupport.scripts());
    }

    @Test
    public void beansRenderJson() {
        IAPTokenListInfo tokens = new IAPTokenListInfo();
        IAProductListInfo products = new IAProductListInfo();
        // An empty bean still renders its list key with an empty array.
        assertEquals(q("{'tokenInfoList':[]}"), tokens.object2Jsonstr());
        assertEquals(q("{'productInfoList':[]}"), products.object2Jsonstr());
        tokens.add(new IAPTokenInfo("p", "i", "t", "o"));
        tokens.add(new IAPTokenInfo("p", "j", "u", "v"));
        products.add(new IAProductInfo("a", "1"));
        products.add(new IAProductInfo("b", "2"));
        // Entries keep the order they were added in, and each field appears as a JSON string.
        assertEquals(q("{'tokenInfoList':[{'packageName':'p','productId':'i','purchaseToken':'t','serviceOrderId':'o'},"
                + "{'packageName':'p','productId':'j','purchaseToken':'u','serviceOrderId':'v'}]}"), tokens.object2Jsonstr());
        assertEquals(q("{'productInfoList':[{'productId':'a','price':'1'},{'productId':'b','price':'2'}]}"),
                products.object2Jsonstr());
        assertEquals(q("{'linekUid':'u','lineToken':'t'}"), new LineTokenInfo("u", "t").object2Jsonstr());
        assertEquals(q("{'facebookUid':'u','facebookToken':'t'}"), new FaceBookTokenInfo("u", "t").object2Jsonstr());
    }
}
