/*
 * Turns a string's UTF-8 bytes into an MD5 digest written as 32 lower-case hex characters.
 */
package com.dallavan.baselib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密: 密码和请求签名都用 MD5 摘要(32 位小写十六进制).
 */
public class EncryptUtil {

    public static String encrypt(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The masks are needed because bytes are signed: for -1 (0xFF) the shift gives -1,
                // the mask makes it 15 and forDigit writes 'f'; the high nibble goes first.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
