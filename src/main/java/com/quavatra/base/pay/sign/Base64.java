package com.quavatra.base.pay.sign;

/**
 * Base64 decoding of server payloads (line breaks and whitespace are ignored).
 */
public class Base64 {
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
