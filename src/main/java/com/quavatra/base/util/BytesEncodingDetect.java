package com.quavatra.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Charset sniffer for chapter text. detectEncoding returns an index into javaname: a BOM decides
 * first, then NUL-byte patterns (BOM-less UTF-16 of mostly ASCII text), then strict UTF-8
 * validation, then the high bytes of BOM-less UTF-16 Chinese; anything else is taken as GBK.
 */
public class BytesEncodingDetect {

    public static final int UTF8 = 0;
    public static final int GBK = 1;
    public static final int UTF16 = 2;
    public static final int UTF16LE = 3;
    public static final int UTF16BE = 4;

    public static String[] javaname = {"UTF-8", "GBK", "UTF-16", "UTF-16LE", "UTF-16BE"};

    private static final int SAMPLE = 64 * 1024;

    public int detectEncoding(File file) {
        byte[] buf = new byte[SAMPLE];
        int len = 0;
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) len += n;
        } catch (IOException e) {
            return GBK;
        }
        return detect(buf, len, len == buf.length);
    }

    public int detectEncoding(byte[] bytes) {
        return detect(bytes, bytes.length, false);
    }

    /** truncated: the sample may end inside a multi-byte sequence. */
    private int detect(byte[] b, int len, boolean truncated) {
        if (len >= 2 && ((b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF || (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE))
            return UTF16;
        if (len >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) return UTF8;
        int zeroEven = 0, zeroOdd = 0;
        for (int i = 0; i < len; i++) {
            if (b[i] == 0) {
                if ((i & 1) == 0) zeroEven++;
                else zeroOdd++;
            }
        }
        if (zeroOdd > len / 8 && zeroEven * 4 < zeroOdd) return UTF16LE;
        if (zeroEven > len / 8 && zeroOdd * 4 < zeroEven) return UTF16BE;
        if (isUtf8(b, len, truncated)) return UTF8;
        // BOM-less UTF-16 of Chinese text: the high bytes are nearly all CJK/punctuation rows.
        int[] high = new int[2];
        for (int i = 0; i < len; i++) {
            int c = b[i] & 0xFF;
            if (c == 0 || c == 0x30 || c >= 0x4E && c <= 0x9F || c == 0xFF) high[i & 1]++;
        }
        if (high[1] > len / 2 * 0.9) return UTF16LE;
        if (high[0] > len / 2 * 0.9) return UTF16BE;
        return GBK;
    }

    private static boolean isUtf8(byte[] b, int len, boolean truncated) {
        int i = 0;
        while (i < len) {
            int c = b[i] & 0xFF;
            int n;
            if (c < 0x80) n = 0;
            else if (c >= 0xC2 && c <= 0xDF) n = 1;
            else if (c >= 0xE0 && c <= 0xEF) n = 2;
            else if (c >= 0xF0 && c <= 0xF4) n = 3;
            else return false;
            if (i + n >= len) return truncated;
            for (int k = 1; k <= n; k++) {
                if ((b[i + k] & 0xC0) != 0x80) return false;
            }
            i += n + 1;
        }
        return true;
    }
}
