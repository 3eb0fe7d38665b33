/*
 * Hashes text with MD5 and renders the digest as lowercase hex: md5 and md5WithCharset encode the
 * text to bytes, digest hashes them, and toHex writes two hex digits per byte.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters. A null text throws NullPointerException.
 */
public class Md5Util {

    public static String md5(String text) {
        // String.getBytes() with no argument uses the platform default charset, so on non-ASCII
        // text the result can differ from md5WithCharset.
        return toHex(digest(text.getBytes()));
    }

    public static String md5WithCharset(String text, String charset) {
        try {
            return toHex(digest(text.getBytes(charset)));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a signed byte such as -1 into 255, which prints as ff
            // instead of a negative number.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
