package com.ixverix.read.model;

import java.io.Serializable;

/**
 * The current (phone or guest) user as login.action returns it.
 */
public class MissUser implements Serializable {

    public String userName;
    public String nickName;
    public String forbidden;
    /** Chosen category ids, "id|id|...". */
    public String like;
    public String phoneNumber;
    public String userType;
    public String coins = "0";
    /** "1" for a VIP. */
    public String isVip = "0";
    public long expirytime;
    public long readingTime;
    public String experience;
    public String channel;
    public String photo;
    public String tickets;
    public String city;
    /** "0" male, "1" female. */
    public String sex;
    public String birthday;
    public String paytimes;
}
