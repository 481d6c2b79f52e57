/*
 * Encodes a string's UTF-8 bytes as Base64 text with sun.misc.BASE64Encoder, returning null if
 * UTF-8 is reported unsupported.
 */
package com.dallavan.video_common.codec;

import java.io.UnsupportedEncodingException;

import sun.misc.BASE64Encoder;

public class Base64Util {

    public static String encode2 (String original) {
        String s = null;
        try {
            byte[] bytes = original.getBytes("UTF-8");
            String encode = new BASE64Encoder().encode(bytes);
            return encode;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only reached after the exception is caught, so callers get null rather than an
        // exception.
        return s;
    }
}
