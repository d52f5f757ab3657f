package com.ixverix.read.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device network identity.
 */
public class WiFiUnionUtil {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /** The wlan0 hardware address, or the platform's placeholder when it cannot be read. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) break;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }
}
