/*
 * Maps GroupUserTable objects onto the GROUP_USER_TABLE SQLite table for greenDAO's AbstractDao,
 * with a Long row id as key. Schema creation and removal are static. For each insert or update the
 * base class has bindValues fill a statement, and for each result row it has readEntity build or
 * refill an object. Eleven columns keep one fixed order shared by the DDL, the Properties
 * ordinals, the 1-based bind indexes and the cursor offsets, so a column change must touch all of
 * them. Unlike its neighbours, GID_UID is UNIQUE, so two rows cannot share a non-null gidUid.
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

import com.jalroLia.serveros.db.GroupUserTable;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "GROUP_USER_TABLE".
*/
public class GroupUserTableDao extends AbstractDao<GroupUserTable, Long> {

    /**
     * Must equal the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "GROUP_USER_TABLE";

    /**
     * Properties of entity GroupUserTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in the row and sets both the cursor offset and,
         * plus one, the bind index. Remarks at ordinal 10 is read from offset + 10 and bound at
         * 11. Only Id is the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        /**
         * GidUid is ordinal 2 here, after Key, but ordinal 1 in GroupMemberTableDao, so offsets
         * must not be copied between the two DAOs.
         */
        public final static Property GidUid = new Property(2, String.class, "gidUid", false, "GID_UID");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property User_remark = new Property(4, String.class, "user_remark", false, "USER_REMARK");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
        public final static Property Letter = new Property(8, String.class, "letter", false, "LETTER");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        /**
         * Remark (ordinal 5) and Remarks (ordinal 10) are separate columns, as are Nickname and
         * Name. Swapping them in a bind or read stores or returns the wrong value without any
         * error.
         */
        public final static Property Remarks = new Property(10, String.class, "remarks", false, "REMARKS");
    }

    public GroupUserTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the owning ChatDaoSession on to the base class.
     */
    public GroupUserTableDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and its rows are left as they are; with false,
        // creating it a second time throws from execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The UNIQUE on GID_UID makes a plain insert fail with a constraint error when another row
        // already has the same gidUid. An insert-or-replace removes that row and writes the new
        // one. SQLite allows any number of rows whose GID_UID is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_USER_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"GID_UID\" TEXT UNIQUE ," + // 2: gidUid
                "\"NICKNAME\" TEXT," + // 3: nickname
                "\"USER_REMARK\" TEXT," + // 4: user_remark
                "\"REMARK\" TEXT," + // 5: remark
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"UID\" TEXT," + // 7: uid
                "\"LETTER\" TEXT," + // 8: letter
                "\"NAME\" TEXT," + // 9: name
                "\"REMARKS\" TEXT);"); // 10: remarks
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_USER_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupUserTable entity) {
        // Cleared first because a null field is not bound below. Clearing makes its column NULL
        // instead of reusing a value bound for an earlier entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns a fresh row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        // A null gidUid is stored as NULL, which never clashes under the UNIQUE constraint.
        String gidUid = entity.getGidUid();
        if (gidUid != null) {
            stmt.bindString(3, gidUid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(5, user_remark);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(9, letter);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        // Index 11 is the last parameter and equals the column count, since indexes run one past
        // the ordinals 0 to 10.
        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(11, remarks);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupUserTable entity) {
        // Mirrors the DatabaseStatement overload for the framework SQLiteStatement. Both overloads
        // must use the same indexes, or rows written through one path read back shuffled.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String gidUid = entity.getGidUid();
        if (gidUid != null) {
            stmt.bindString(3, gidUid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(5, user_remark);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(9, letter);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(11, remarks);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 holds _id; NULL yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupUserTable readEntity(Cursor cursor, int offset) {
        // Values are passed to the all-args constructor in column order, so that constructor's
        // parameter order must match. With offset 0 the key column is 1 and remarks is 10; with
        // offset 4 they move to 5 and 14. NULL checks on each column keep absent values as null.
        GroupUserTable entity = new GroupUserTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gidUid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_remark
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // letter
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // remarks
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupUserTable entity, int offset) {
        // Refills an existing object with the same offsets, overwriting all eleven fields. NULL
        // columns reset their fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGidUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_remark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLetter(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRemarks(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }

    @Override
    protected final Long updateKeyAfterInsert(GroupUserTable entity, long rowId) {
        // Copies the row id SQLite produced into the entity so that later updates and deletes find
        // its row, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupUserTable entity) {
        // Gives null both for a null entity and for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupUserTable entity) {
        // The entity must not be null. The result turns true once an id has been set by the caller
        // or after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that the DAO may set fields on these entities, which updateKeyAfterInsert and
        // the refilling readEntity both do.
        return true;
    }
    
}
