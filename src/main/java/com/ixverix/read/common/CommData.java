package com.ixverix.read.common;

import java.util.Map;

/**
 * App-wide data held in memory.
 */
public class CommData {

    /** Category id to name; built by SplashActivity.initSortMap. */
    public static Map<String, String> sortsMap;
}
