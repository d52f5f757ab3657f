package com.ixverix.read.luomi;

/**
 * One ad from the LuoMi ad API, with its report URLs.
 */
public class AdsLuoModel {

    public String imgurl;
    public String title;
    public String wenzi2;
    public int width;
    public int height;
    public String mediaid;
    public String planid;
    public String gotourl;
    public String key;
    public String count_url;
    public String click_url;
    public String sdown_url;
    public String edown_url;
    public String finish_url;
    /** "1" opens gotourl in a page, "2" downloads an app from it. */
    public String is_link;
}
