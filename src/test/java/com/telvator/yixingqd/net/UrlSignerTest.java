/*
 * Pins how UrlSigner builds a signed request URL and checks the MD5 helpers whose output it
 * compares against.
 */
package com.telvator.yixingqd.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvator.yixingqd.util.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlSignerTest {

    @Test
    public void signsSortedNonEmptyParamsAndPutsSignLast() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000000");
        params.put("action", "login");
        params.put("empty", "");
        params.put("APPID", "a b");

        // The signed text sorts keys by character code, so upper-case APPID comes before action.
        // The empty value is dropped and the key and signkey pairs join in; the upper-cased MD5 of
        // that text is the sign. The URL percent-encodes values (a b becomes a%20b), while the
        // sign covers the raw ones. signkey stays out of the URL, and sign comes last.
        String url = UrlSigner.buildSignedUrl("http://127.0.0.1/HisI/carlogin.do?", params);

        String expected = Md5Utils.encrypt(
                "APPID=a b&action=login&key=YOUR_APP_KEY&mobile=13800000000&signkey=YOUR_SIGN_KEY").toUpperCase();
        assertEquals("http://127.0.0.1/HisI/carlogin.do?APPID=a%20b&action=login&key=YOUR_APP_KEY"
                + "&mobile=13800000000&sign=" + expected, url);
        // The sign is also written back into the caller's map.
        assertEquals(expected, params.get("sign"));
    }

    @Test
    public void emptyParamsAppendNothing() {
        assertEquals("http://h/x.do?", UrlSigner.buildSignedUrl("http://h/x.do?", new HashMap<String, String>()));
        // A null map is treated like an empty one, and the base URL comes back unchanged.
        assertEquals("http://h/x.do?", UrlSigner.buildSignedUrl("http://h/x.do?", null));
    }

    @Test
    public void md5IsLowerHexOfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.md5("123456"));
        // md5 and encode must agree on non-ASCII text.
        assertEquals(Md5Utils.md5("鲁B"), Md5Utils.encode("鲁B"));
        assertTrue(Md5Utils.encrypt("").matches("[0-9a-f]{32}"));
    }
}
