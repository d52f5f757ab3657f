/*
 * Process-wide holder for server addresses, app identity, version, screen and path values, kept as
 * public static fields. Apart from the final constants, each field starts empty, zero, false or
 * null until assigned at runtime. BaseSwipeLayout reads screenDesiny when each instance is
 * created, so it must be set before such layouts are built.
 */
package com.quavatra.base.util;

public class CommonData {
    public static final String GOODS_SERVER_URL = "http://api.goods-server.example/goods/";
    public static final String SERVER_IP = "http://api.app-server.example/";
    public static final String SERVER_FILE_IP = "http://file.app-server.example/";
    public static final boolean DEBUG = true;
    public static String APP_SECRET = "YOUR_APP_SECRET";
    public static String DATA_SL ="";
    public static String APK_URL ="";
    public static String APP_NAME ="";
    public static String channelId ="";
    /**
     * Used by BookUtil.appPraise to build the market link; empty until assigned.
     */
    public static String PACKAGENAME ="";
    public static String UM_APPKEY ="";
    private static final String TEST = "";
    /**
     * Multiplier that BaseSwipeLayout applies to 20 to get its edge-strip width in pixels; 0 until
     * assigned.
     */
    public static float screenDesiny;
    public static String WIFREE_KEY="YOUR_WIFREE_KEY";
    public static String PATH_TXT;
    public static String PATH_DATA;
    public static String ALBUM_PATH ="";
    public static String LOCAL_VERSION = "";//本版版本号
    public static String FIRST_WELCOME_VERSION="1";
    public static int LOCAL_VERSION_CODE;//本版版本号
    public static String SERVER_VERSION = "";
    public static int SERVER_VERSION_CODE;
    public static String SERVER_TIME;
    public static long UPDATE_VERSION_SIZE;
    public static String UPDATE_VERSION_DES = "";
    public static int screenWidth;
    public static int screenHeight;
    public static String userAgent ="";
    public static ActionModel action;
    public static boolean ALIPAY_SUPPORT;
}
