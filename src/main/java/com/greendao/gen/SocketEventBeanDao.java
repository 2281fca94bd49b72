/*
 * Maps SocketEventBean objects to rows of the SOCKET_EVENT_BEAN table through greenDAO's
 * AbstractDao. The static createTable and dropTable manage the schema. bindValues writes an
 * entity's five fields into a prepared statement. readKey and the two readEntity methods rebuild
 * the key or entity from cursor columns starting at a given offset. updateKeyAfterInsert copies
 * the generated row id back into the entity. Property ordinals, the CREATE TABLE column order, the
 * bind indexes (ordinal + 1) and the cursor offsets must all agree, so a column change has to
 * touch each of them.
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

import com.jalroLia.serveros.entity.socket.SocketEventBean;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "SOCKET_EVENT_BEAN".
*/
public class SocketEventBeanDao extends AbstractDao<SocketEventBean, Long> {

    public static final String TABLENAME = "SOCKET_EVENT_BEAN";

    /**
     * Properties of entity SocketEventBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes _id the entity key; its column is named "_id" and shares ordinal 0
         * with readKey's offset + 0.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        /**
         * This is an ordinary text column, not the key; only the table definition makes its values
         * unique.
         */
        public final static Property Id = new Property(2, String.class, "id", false, "ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Mid = new Property(4, String.class, "mid", false, "MID");
    }

    public SocketEventBeanDao(DaoConfig config) {
        super(config);
    }
    
    public SocketEventBeanDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite choose _id when none is bound; the UNIQUE ID column rejects a
        // second row with the same non-null id, while SQLite still allows several NULL ids.
        db.execSQL("CREATE TABLE " + constraint + "\"SOCKET_EVENT_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"UID\" TEXT," + // 1: uid
                "\"ID\" TEXT UNIQUE ," + // 2: id
                "\"TYPE\" TEXT," + // 3: type
                "\"MID\" TEXT);"); // 4: mid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SOCKET_EVENT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SocketEventBean entity) {
        // Clearing first matters when a statement is reused: a field that is null here is skipped
        // below, and without the clear it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, so the key column gets NULL and SQLite assigns a new row id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(5, mid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SocketEventBean entity) {
        // This overload mirrors the DatabaseStatement one above for Android's SQLiteStatement;
        // both must bind the same indexes.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(5, mid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first selected column of this entity; offset lets the columns follow
        // others in a joined query, e.g. offset 3 reads the key from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SocketEventBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the entity's constructor order; a change there must be matched here or
        // fields shift into the wrong properties.
        SocketEventBean entity = new SocketEventBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // mid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SocketEventBean entity, int offset) {
        // Refreshes an existing object in place, reading the same columns as the constructor form
        // above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(SocketEventBean entity, long rowId) {
        // The row id from the insert becomes _id, so later updates and deletes of this object find
        // its row.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SocketEventBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SocketEventBean entity) {
        // True once an id is present, such as after an insert has set it through
        // updateKeyAfterInsert.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
