package com.ixverix.read.model;

/**
 * The update descriptor (update.txt), read with fastjson.
 */
public class VersionModel {

    public int versionCode;
    /** 1 = the update may be forced. */
    public int isupdate;
    /** Version names exempt from a forced update. */
    public String forceUpdates;
    public String appname;
    public String description;
    public String loadUrl;
}
