package com.baidu.sapi.utils;

import com.baidu.sapi.SapiConstants;

import java.nio.charset.Charset;

public class Base64 {

    /**
     * Base64 of the string's bytes in the passport charset.
     */
    public static String encode(String s) {
        return java.util.Base64.getEncoder().encodeToString(
                s.getBytes(Charset.forName(SapiConstants.CHARSET)));
    }
}
