package com.quavatra.base.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of every ORMLite table: a generated integer id.
 */
public class BaseOrmModel implements Serializable {
    @DatabaseField(generatedId = true, columnName = "_id")
    public int _id;
}
