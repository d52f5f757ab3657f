/*
 * Holds device and environment values as public static strings shared across the package.
 * AppInfoUtils fills mac, deviceid, sw and sh; the other fields keep these defaults unless other
 * code sets them.
 */
package com.ixverix.read.luomi;

public class LAndroidInfo {
     public static String os="1";
    public static String osver="";
    public static String type="1";
    public static String conntype="0";
    public static String carrier="";
    public static String lo="";
    public static String la="";
    public static String model="";
    public static String brand="";
    public static String androidid="";
    public static String deviceid="";
    public static String imsi="";
    public static String sw="";
    public static String sh="";
    public static String lang="1";
    public static String scnorien="2";
    public static String iccid="";
    public static String mac="";
    public static String ip="";
    public static String isroot="";
    public static String ua="";

}
