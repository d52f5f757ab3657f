/*
 * Inflates a whole gzip byte array in memory, copying 4 KB chunks until the stream reports its
 * end. The gzip stream is closed even when decoding fails.
 */
package com.ixverix.read.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip helpers for the zipped API replies.
 */
public class GZipUtils {

    public static byte[] uncompress(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
