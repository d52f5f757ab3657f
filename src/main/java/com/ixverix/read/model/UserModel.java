/*
 * ORMLite-mapped user record holding profile, membership, activity time and balance data as public
 * fields with no behaviour of its own.
 */
package com.ixverix.read.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

@DatabaseTable(tableName = "UserModel")
public class UserModel extends BaseOrmModel {

    @DatabaseField(columnName = "userId")
    public String userId;

    @DatabaseField(columnName = "userName")
    public String userName;

    @DatabaseField(columnName = "nickName")
    public String nickName;

    @DatabaseField(columnName = "photo")
    public String photo;

    @DatabaseField(columnName = "level")
    public String level;

    @DatabaseField(columnName = "forbidden")
    public String forbidden;

    /**
     * createAt is kept as a String, while vipStartTime, loginTime, readingTime and expiryTime are
     * longs, so callers must convert between the two forms themselves.
     */
    @DatabaseField(columnName = "createAt")
    public String createAt;

    @DatabaseField(columnName = "userType")
    public int userType;

    @DatabaseField(columnName = "vipStartTime")
    public long vipStartTime;

    @DatabaseField(columnName = "loginTime")
    public long loginTime;

    @DatabaseField(columnName = "readingTime")
    public long readingTime;

    @DatabaseField(columnName = "phoneNumber")
    public String phoneNumber;

    @DatabaseField(columnName = "stase")
    public String stase;

    /**
     * isVip and expiryTime are stored independently; nothing here derives one from the other, so
     * whoever writes the row must keep them consistent.
     */
    @DatabaseField(columnName = "isVip")
    public boolean isVip;

    @DatabaseField(columnName = "expiryTime")
    public long expiryTime;

    /**
     * experience and coins are strings, so numeric use needs parsing and must handle null or
     * non-numeric values.
     */
    @DatabaseField(columnName = "experience")
    public String experience;

    @DatabaseField(columnName = "coins")
    public String coins;

    /**
     * field1 to field5 are generic string columns with no meaning fixed by this class.
     */
    @DatabaseField(columnName = "field1")
    public String field1;

    @DatabaseField(columnName = "field2")
    public String field2;

    @DatabaseField(columnName = "field3")
    public String field3;

    @DatabaseField(columnName = "field4")
    public String field4;

    @DatabaseField(columnName = "field5")
    public String field5;

}
