/*
 * Maps GroupMemberTable objects to rows of the GROUP_MEMBER_TABLE SQLite table for greenDAO's
 * AbstractDao, keyed by a Long row id. createTable and dropTable manage the schema. The base class
 * calls bindValues to write an entity into an insert or update statement, and readEntity to build
 * or refill an object from a cursor row. All of these share one column order: each Properties
 * ordinal equals the cursor offset and is one less than the bind index, so adding or moving a
 * column means changing the DDL, both bindValues, both readEntity methods and Properties together.
 * After an insert, the new row id is written back into the entity.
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

import com.jalroLia.serveros.db.GroupMemberTable;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "GROUP_MEMBER_TABLE".
*/
public class GroupMemberTableDao extends AbstractDao<GroupMemberTable, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "GROUP_MEMBER_TABLE";

    /**
     * Properties of entity GroupMemberTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each entry gives ordinal, Java type, field name, primary-key flag and column name, and
         * only Id is flagged as key, mapped to column _id. The ordinal fixes where the value sits:
         * Gid at ordinal 7 is read from offset + 7 and bound at index 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GidUid = new Property(1, String.class, "gidUid", false, "GID_UID");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property User_remark = new Property(5, String.class, "user_remark", false, "USER_REMARK");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property Gid = new Property(7, String.class, "gid", false, "GID");
    }

    public GroupMemberTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning ChatDaoSession to the base class along with the configuration.
     */
    public GroupMemberTableDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table leaves it
        // and its rows untouched; with false, execSQL throws instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a constraint, so duplicate members and rows that are all NULL are accepted.
        // AUTOINCREMENT makes a NULL _id on insert receive a new row id that is not reused after
        // deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GID_UID\" TEXT," + // 1: gidUid
                "\"AVATAR\" TEXT," + // 2: avatar
                "\"NICKNAME\" TEXT," + // 3: nickname
                "\"UID\" TEXT," + // 4: uid
                "\"USER_REMARK\" TEXT," + // 5: user_remark
                "\"REMARK\" TEXT," + // 6: remark
                "\"GID\" TEXT);"); // 7: gid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMemberTable entity) {
        // Bindings are cleared first because null fields are skipped below. Clearing leaves those
        // parameters NULL instead of holding a value bound for an earlier entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite picks the row id on insert; a set id is
        // stored as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bind indexes are 1-based, one past the Properties ordinal: gidUid has ordinal 1 and
        // binds at 2.
        String gidUid = entity.getGidUid();
        if (gidUid != null) {
            stmt.bindString(2, gidUid);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(6, user_remark);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(8, gid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMemberTable entity) {
        // Same bindings as the DatabaseStatement overload, applied to the framework
        // SQLiteStatement. Both must keep the same index order, or one path stores values in the
        // wrong columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String gidUid = entity.getGidUid();
        if (gidUid != null) {
            stmt.bindString(2, gidUid);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(6, user_remark);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(8, gid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives null here, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupMemberTable readEntity(Cursor cursor, int offset) {
        // Arguments go to the all-args constructor, so their order must match it exactly. Offset
        // lets this entity's columns start partway through a row: with offset 3, id comes from
        // column 3 and gid from column 10. Each column is checked for NULL so absent values stay
        // null.
        GroupMemberTable entity = new GroupMemberTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gidUid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user_remark
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remark
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // gid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupMemberTable entity, int offset) {
        // Uses the same offsets to overwrite every field of an existing object. A NULL column sets
        // its field back to null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGidUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_remark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(GroupMemberTable entity, long rowId) {
        // Stores the row id SQLite assigned, so later update or delete calls on this object target
        // that row; the same id is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupMemberTable entity) {
        // A null entity, like an entity not yet inserted, gives a null key instead of an
        // exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupMemberTable entity) {
        // Expects a non-null entity. Returns true once an id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that entities of this type may have their fields set by the DAO, as
        // updateKeyAfterInsert and the refilling readEntity do.
        return true;
    }
    
}
