/*
 * Maps BlackListBean to the SQLite table blacklistTable for greenDAO's AbstractDao, in the same
 * way as BaseUserBeanDao. bindValues fills statements, and readKey and readEntity read rows back.
 * Six columns keep one order across Properties, createTable, the bind indexes and the cursor
 * offsets: id, uid, nickname, avatar, remark, is_friend. UID has no UNIQUE constraint here, so one
 * uid may appear in several rows.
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

import com.jalroLia.serveros.entity.BlackListBean;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "blacklistTable".
*/
public class BlackListBeanDao extends AbstractDao<BlackListBean, Long> {

    public static final String TABLENAME = "blacklistTable";

    /**
     * Properties of entity BlackListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The entity field is id while the column is _id, so queries built with Properties.Id use
         * the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        /**
         * A primitive boolean stored as INTEGER: bindValues writes 1 or 0, and readEntity turns
         * any non-zero value back into true.
         */
        public final static Property Is_friend = new Property(5, boolean.class, "is_friend", false, "IS_FRIEND");
    }

    public BlackListBeanDao(DaoConfig config) {
        super(config);
    }
    
    public BlackListBeanDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, creating a table that already exists does nothing; when it is
        // false, it fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_FRIEND is NOT NULL and always bound, so every row holds 0 or 1 there, while the text
        // columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"blacklistTable\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"REMARK\" TEXT," + // 4: remark
                "\"IS_FRIEND\" INTEGER NOT NULL );"); // 5: is_friend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"blacklistTable\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlackListBean entity) {
        // Clearing first makes every field left unbound below go in as NULL, rather than as the
        // value from the statement's previous use.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite assigns the next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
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
        // true binds 1 and false binds 0; there is no null case, since the value is a primitive
        // boolean.
        stmt.bindLong(6, entity.getIs_friend() ? 1L: 0L);
    }

    /**
     * Binds the same columns as the DatabaseStatement form, but for the framework SQLiteStatement.
     * Both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BlackListBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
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
        stmt.bindLong(6, entity.getIs_friend() ? 1L: 0L);
    }

    /**
     * Reads the key from the first column of this entity's span, which starts at offset in the
     * cursor.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BlackListBean readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order, with is_friend last; reading any
        // column out of place would silently fill the wrong field.
        BlackListBean entity = new BlackListBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark
            cursor.getShort(offset + 5) != 0 // is_friend
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BlackListBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Reverses the 1L/0L written in bindValues: 1 reads as true and 0 as false.
        entity.setIs_friend(cursor.getShort(offset + 5) != 0);
     }

    /**
     * Copies the row id SQLite assigned into id, so later updates and deletes of the same object
     * find its row.
     */
    @Override
    protected final Long updateKeyAfterInsert(BlackListBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields null instead of throwing.
     */
    @Override
    public Long getKey(BlackListBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once id is set, whether by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(BlackListBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells AbstractDao that entities of this type may be changed in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
