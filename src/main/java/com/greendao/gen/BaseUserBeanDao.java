/*
 * Maps BaseUserBean to the BASE_USER_BEAN SQLite table for greenDAO's AbstractDao. AbstractDao
 * calls bindValues to fill insert and update statements, and readKey or readEntity to turn cursor
 * rows back into entities. All parts share one column order: _id, uid, nickname, avatar, remark,
 * sign, username, letter, state, logout_timestamp, from_channel. This order is used by the
 * Properties ordinals, by createTable, by the 1-based bind indexes and by the cursor offsets, so a
 * column added or moved must change in every one of them. createTable must have run before any row
 * is read or written.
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

import com.jalroLia.serveros.entity.user.BaseUserBean;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "BASE_USER_BEAN".
*/
public class BaseUserBeanDao extends AbstractDao<BaseUserBean, Long> {

    /**
     * createTable and dropTable write this table name as a literal, so changing it here alone
     * leaves those statements on the old name.
     */
    public static final String TABLENAME = "BASE_USER_BEAN";

    /**
     * Properties of entity BaseUserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, which is the cursor index and one less than
         * the bind index. The boolean marks the primary key, and _id is the only property with it
         * set.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property Sign = new Property(5, String.class, "sign", false, "SIGN");
        public final static Property Username = new Property(6, String.class, "username", false, "USERNAME");
        public final static Property Letter = new Property(7, String.class, "letter", false, "LETTER");
        public final static Property State = new Property(8, String.class, "state", false, "STATE");
        /**
         * Declared as a primitive int, which matches the NOT NULL LOGOUT_TIMESTAMP column.
         */
        public final static Property Logout_timestamp = new Property(9, int.class, "logout_timestamp", false, "LOGOUT_TIMESTAMP");
        public final static Property From_channel = new Property(10, String.class, "from_channel", false, "FROM_CHANNEL");
    }

    public BaseUserBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form gives the DAO the ChatDaoSession it belongs to; the config-only form above leaves
     * it without one.
     */
    public BaseUserBeanDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement does nothing if the table already exists; when
        // it is false, a second call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID is UNIQUE, so inserting a row whose uid is already stored breaks the constraint,
        // while several NULL uids are allowed because SQLite treats NULLs as distinct.
        // AUTOINCREMENT stops row ids from being reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"BASE_USER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"UID\" TEXT UNIQUE ," + // 1: uid
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"REMARK\" TEXT," + // 4: remark
                "\"SIGN\" TEXT," + // 5: sign
                "\"USERNAME\" TEXT," + // 6: username
                "\"LETTER\" TEXT," + // 7: letter
                "\"STATE\" TEXT," + // 8: state
                "\"LOGOUT_TIMESTAMP\" INTEGER NOT NULL ," + // 9: logout_timestamp
                "\"FROM_CHANNEL\" TEXT);"); // 10: from_channel
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BASE_USER_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement from the entity. SQLite parameters are 1-based, so the value of
     * column n is bound at index n + 1; for example, letter at column 7 is bound at 8.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BaseUserBean entity) {
        // A null field is simply left unbound, so the earlier values must be cleared first.
        // Otherwise a reused statement would keep the previous entity's value in that slot instead
        // of NULL.
        stmt.clearBindings();
 
        // A null _id stays unbound, so the insert stores NULL in the INTEGER PRIMARY KEY and
        // SQLite assigns the next row id. An _id that is set is written as given.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(6, sign);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(8, letter);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(9, state);
        }
        // Bound without a null check, because the value is a primitive and the column is NOT NULL;
        // a timestamp of 0 is stored as 0.
        stmt.bindLong(10, entity.getLogout_timestamp());
 
        String from_channel = entity.getFrom_channel();
        if (from_channel != null) {
            stmt.bindString(11, from_channel);
        }
    }

    /**
     * Binds the same columns as the DatabaseStatement form, but for the framework SQLiteStatement.
     * The two must stay identical, or rows written through one path would differ from the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BaseUserBean entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(6, sign);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(8, letter);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(9, state);
        }
        stmt.bindLong(10, entity.getLogout_timestamp());
 
        String from_channel = entity.getFrom_channel();
        if (from_channel != null) {
            stmt.bindString(11, from_channel);
        }
    }

    /**
     * The key sits in the first column of this entity's span, which starts at offset. This lets a
     * cursor that has other columns in front still read the right value.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity through the all-args constructor, whose parameter order must match the
     * column order. Because most fields are Strings, a column read out of place lands in the wrong
     * field without any error.
     */
    @Override
    public BaseUserBean readEntity(Cursor cursor, int offset) {
        BaseUserBean entity = new BaseUserBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sign
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // username
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // letter
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // state
            cursor.getInt(offset + 9), // logout_timestamp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // from_channel
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, so the same object can take fresh
     * data instead of a new one being built.
     */
    @Override
    public void readEntity(Cursor cursor, BaseUserBean entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSign(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUsername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLetter(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // No isNull check here or in the constructor call above, because the column is NOT NULL.
        entity.setLogout_timestamp(cursor.getInt(offset + 9));
        entity.setFrom_channel(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }

    /**
     * Receives the row id SQLite assigned on insert. For example, an entity inserted with _id null
     * that got row 7 now carries _id 7, so a later update or delete of that object finds its row.
     */
    @Override
    protected final Long updateKeyAfterInsert(BaseUserBean entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields null instead of throwing.
     */
    @Override
    public Long getKey(BaseUserBean entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * True once _id is set, whether by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(BaseUserBean entity) {
        return entity.get_id() != null;
    }

    /**
     * Returning true tells AbstractDao that entities of this type may be changed in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
