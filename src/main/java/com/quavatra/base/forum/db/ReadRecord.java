package com.quavatra.base.forum.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * A post the user has opened (uuid = the post's objectId); the post list greys its title.
 */
@DatabaseTable(tableName = "ReadRecord")
public class ReadRecord extends BaseOrmModel {
    @DatabaseField(columnName = "uuid")
    public String uuid;
}
