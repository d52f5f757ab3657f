/*
 * Signs a request as the lowercase hex MD5 of message, time and CommonData.APP_SECRET joined with
 * no separator, encoded in the given charset. An unknown charset or any other failure returns an
 * empty string.
 */
package com.ixverix.read.utils;

import com.quavatra.base.util.CommonData;

import java.security.MessageDigest;

/**
 * Request signatures: MD5 hex of message + time + app secret.
 */
public class MD5 {

    public static String getsign(String message, String time, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((message + time + CommonData.APP_SECRET).getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps each byte positive, so it prints as exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
