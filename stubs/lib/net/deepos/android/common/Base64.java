package net.deepos.android.common;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): Base64 text
 * decoding, over android.util.Base64.
 */
public class Base64 {

    /**
     * The text that the Base64 string encodes, read in the given charset.
     */
    public static String decode(String base64, String charsetName) {
        try {
            return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT), charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
