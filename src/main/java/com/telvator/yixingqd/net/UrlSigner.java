/*
 * Appends sorted query parameters and a signature computed over them to a URL. The caller's map is
 * changed, because the key and sign entries are put into it.
 */
package com.telvator.yixingqd.net;

import android.net.Uri;
import android.text.TextUtils;

import com.telvator.yixingqd.util.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UrlSigner {

    public static String buildSignedUrl(String url, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        if (params != null && params.size() > 0) {
            params.put("key", "YOUR_APP_KEY");
            //对参数进行排序
            List<String> keys = new ArrayList<>(params.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                // Entries with an empty name or value are left out of both the signed string and
                // the final query.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(params.get(key)))
                    builder.appendQueryParameter(key, params.get(key));
            }

            String builderStr = "";
            try {
                // The query is decoded back to raw text before signing. For example, {b=2, a=1}
                // signs "a=1&b=2&key=" plus the key value, followed by the signkey suffix, since
                // the added key entry sorts after a and b.
                builderStr = stripQuestionMark(URLDecoder.decode(builder.build().toString(), "utf-8"))
                        + "&signkey=YOUR_SIGN_KEY";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String sign = Md5Utils.encrypt(builderStr).toUpperCase();
            params.put("sign", sign);

            keys.add("sign");
            builder.clearQuery();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(params.get(key)))
                    builder.appendQueryParameter(key, params.get(key));
            }
        }



        // url is joined to the query with no separator added, so it must end with its own ? or &.
        return url + stripQuestionMark(builder.build().toString());
    }

    private static String stripQuestionMark(String sign) {
        if (!TextUtils.isEmpty(sign) && sign.startsWith("?")) {
            sign = sign.substring(1, sign.length());
        }

        return sign;
    }
}
