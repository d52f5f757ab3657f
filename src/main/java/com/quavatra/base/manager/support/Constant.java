package com.quavatra.base.manager.support;

/**
 * Storage paths of the reader, set at application start.
 */
public class Constant {
    public static String BASE_PATH;
    public static String PATH_DATA;
    public static String PATH_TXT;
    public static String PATH_EPUB;
    public static String PATH_CHM;
    public static String PATH_COLLECT;
}
