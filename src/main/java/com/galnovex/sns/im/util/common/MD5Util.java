/*
 * Hashes UTF-8 text with a named MessageDigest algorithm and renders the digest as lowercase hex.
 * An unknown algorithm name becomes an IllegalArgumentException.
 */
package com.galnovex.sns.im.util.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要（十六进制小写）
 */
public class MD5Util {

    /**
     * @param algorithm 摘要算法，如 "MD5"、"SHA1"
     */
    public static String encode(String algorithm, String text) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String encodeByMD5(String text) {
        return encode("MD5", text);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so %02x prints "ff",
            // and the 02 pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
