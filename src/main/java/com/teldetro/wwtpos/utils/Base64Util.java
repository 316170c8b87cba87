package com.teldetro.wwtpos.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {

    /**
     * Base64 of the text's UTF-8 bytes on one line (it is sent as a header value).
     */
    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
