/*
 * Stores UserTable objects in the USER_TABLE table with greenDAO's AbstractDao, one column for
 * each of the six fields. createTable and dropTable build or remove the schema; bindValues copies
 * the fields into a prepared statement by position. readKey and the readEntity methods pull values
 * back out of a cursor from a starting offset, turning SQL NULL into Java null.
 * updateKeyAfterInsert gives the entity the row id the database chose. Column positions are fixed
 * in four places (Properties ordinals, CREATE TABLE, bind indexes, cursor offsets) and must be
 * kept aligned.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import chat.database.ChatDaoSession;

import com.jalroLia.serveros.db.UserTable;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "USER_TABLE".
*/
public class UserTableDao extends AbstractDao<UserTable, Long> {

    public static final String TABLENAME = "USER_TABLE";

    /**
     * Properties of entity UserTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property is named "id" in Java but uses column "_id"; queries on Properties.Id
         * therefore address "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property OriginalName = new Property(3, String.class, "originalName", false, "ORIGINAL_NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
    }

    public UserTableDao(DaoConfig config) {
        super(config);
    }
    
    public UserTableDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true avoids an error when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a constraint; no other column is unique, so several rows may share a uid.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"NAME\" TEXT," + // 2: name
                "\"ORIGINAL_NAME\" TEXT," + // 3: originalName
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"REMARK\" TEXT);"); // 5: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserTable entity) {
        // Unbound parameters read as NULL, so the clear keeps a null field on this entity from
        // inheriting a value bound for an earlier one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id bound, SQLite fills the INTEGER PRIMARY KEY itself on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String originalName = entity.getOriginalName();
        if (originalName != null) {
            stmt.bindString(4, originalName);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            // Index 6 is the last column; bind indexes are one-based, so each is the property
            // ordinal plus one.
            stmt.bindString(6, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserTable entity) {
        // Same bindings as the DatabaseStatement form, for Android's SQLiteStatement; edit both
        // together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String originalName = entity.getOriginalName();
        if (originalName != null) {
            stmt.bindString(4, originalName);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset + 0, the "_id" column; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserTable readEntity(Cursor cursor, int offset) {
        // Each argument tests for NULL first because getLong on a NULL column would give 0 rather
        // than null.
        UserTable entity = new UserTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // originalName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // remark
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserTable entity, int offset) {
        // Overwrites every field of the given object from the row, including fields that become
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOriginalName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(UserTable entity, long rowId) {
        // After an insert, the database's row id is written into the entity so it is recognized as
        // stored.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserTable entity) {
        // Null in gives null out.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserTable entity) {
        // A UserTable with no id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
