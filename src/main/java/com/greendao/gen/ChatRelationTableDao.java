/*
 * Maps ChatRelationTable objects to rows of the five-column CHAT_RELATION_TABLE for greenDAO's
 * AbstractDao, which runs inserts, loads, queries and updates and calls back into the methods here
 * for each row. The Properties ordinals, the column list in createTable, the bind positions and
 * the cursor offsets all describe the same columns in the same order, so a change to one must be
 * made in all of them. The nullable Long id is the autoincrement key: if it is left null, SQLite
 * picks a rowid on insert and updateKeyAfterInsert copies it back into the object.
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

import com.jalroLia.serveros.db.ChatRelationTable;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "CHAT_RELATION_TABLE".
*/
public class ChatRelationTableDao extends AbstractDao<ChatRelationTable, Long> {

    public static final String TABLENAME = "CHAT_RELATION_TABLE";

    /**
     * Properties of entity ChatRelationTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * FROM is an SQL keyword, so it works as a column name only because createTable wraps
         * every name in double quotes.
         */
        public final static Property From = new Property(1, String.class, "from", false, "FROM");
        public final static Property IsTop = new Property(2, int.class, "isTop", false, "IS_TOP");
        public final static Property IsDisturb = new Property(3, int.class, "isDisturb", false, "IS_DISTURB");
        public final static Property TopTime = new Property(4, long.class, "topTime", false, "TOP_TIME");
    }

    public ChatRelationTableDao(DaoConfig config) {
        super(config);
    }
    
    public ChatRelationTableDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, execSQL fails in that case.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_RELATION_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROM\" TEXT," + // 1: from
                "\"IS_TOP\" INTEGER NOT NULL ," + // 2: isTop
                "\"IS_DISTURB\" INTEGER NOT NULL ," + // 3: isDisturb
                "\"TOP_TIME\" INTEGER NOT NULL );"); // 4: topTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_RELATION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatRelationTable entity) {
        // The statement is reused from row to row, and a null id or from is skipped below;
        // clearing first makes those parameters NULL instead of keeping the values bound for the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(2, from);
        }
        // Primitive int and long fields always hold a value, so they are bound without a null
        // check and match the NOT NULL columns.
        stmt.bindLong(3, entity.getIsTop());
        stmt.bindLong(4, entity.getIsDisturb());
        stmt.bindLong(5, entity.getTopTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatRelationTable entity) {
        // This form binds the same values as the DatabaseStatement form above, but uses Android's
        // SQLiteStatement. Both bodies must stay identical so that a row is written the same way
        // whichever form the base class calls.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(2, from);
        }
        stmt.bindLong(3, entity.getIsTop());
        stmt.bindLong(4, entity.getIsDisturb());
        stmt.bindLong(5, entity.getTopTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. For example, with offset
        // 3 the key is read from column 3 and topTime from column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatRelationTable readEntity(Cursor cursor, int offset) {
        ChatRelationTable entity = new ChatRelationTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // from
            cursor.getInt(offset + 2), // isTop
            cursor.getInt(offset + 3), // isDisturb
            cursor.getLong(offset + 4) // topTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatRelationTable entity, int offset) {
        // Overwrites every field of an existing instance from the row instead of building a new
        // one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsTop(cursor.getInt(offset + 2));
        entity.setIsDisturb(cursor.getInt(offset + 3));
        entity.setTopTime(cursor.getLong(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(ChatRelationTable entity, long rowId) {
        // rowId is the key SQLite assigned, or the id that was bound. It is written back so the
        // caller's object carries its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatRelationTable entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatRelationTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
