/*
 * Holds one ad's fields as set by whoever reads the ad files; nothing here validates or converts
 * them. id, target and starttime have setters but no getters, so only time, endtime, picture, url,
 * apkname and des can be read back.
 */
package com.quavatra.base.ad.model;

/**
 * One in-house ad, a splash entry of spashad.json or a banner entry of bannerad.txt. Times are in
 * milliseconds, except time: the splash countdown in seconds.
 */
public class AdModel {
    private int id;
    private int target;
    private int time;
    private long starttime;
    private long endtime;
    private String picture;
    private String url;
    private String apkname;
    private String des;

    public void setId(int id) {
        this.id = id;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    /**
     * Countdown length in whole seconds; multiply by 1000 before comparing with starttime or
     * endtime.
     */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApkname() {
        return apkname;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
