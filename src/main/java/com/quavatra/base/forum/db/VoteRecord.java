package com.quavatra.base.forum.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * A poll the user has voted in: uuid = the post's objectId, voteId = the chosen option.
 */
@DatabaseTable(tableName = "VoteRecord")
public class VoteRecord extends BaseOrmModel {
    @DatabaseField(columnName = "uuid")
    public String uuid;
    @DatabaseField(columnName = "voteId")
    public String voteId;
}
