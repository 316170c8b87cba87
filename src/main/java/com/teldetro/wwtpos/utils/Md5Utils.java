package com.teldetro.wwtpos.utils;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * MD5 of the text's UTF-8 bytes as 32 lower case hex digits.
     */
    public static String MD5Encode(String origin) {
        return MD5Encode(origin, "UTF-8", false);
    }

    /**
     * MD5 of the text's bytes in charsetname, as 32 hex digits, upper case when upperCase is set.
     */
    public static String MD5Encode(String origin, String charsetname, boolean upperCase) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(origin.getBytes(charsetname));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return upperCase ? sb.toString().toUpperCase() : sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
