/*
 * Maps LabelList objects onto the LABEL_LIST SQLite table for greenDAO's AbstractDao, keyed by the
 * Long _id. Three int fields are always stored because primitives cannot be null, while _id,
 * label_name and the members list may be NULL. SQLite has no column type for the members list, so
 * one converter turns it into a single TEXT value in bindValues and back into a list in
 * readEntity. Both directions must agree on that text format for stored rows to read back. Column
 * order is fixed across the DDL, Properties, bind indexes and cursor offsets.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.util.List;
import com.jalroLia.serveros.entity.label.LabelMember;
import chat.database.ChatDaoSession;

import com.jalroLia.serveros.entity.label.LabelList;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "LABEL_LIST".
*/
public class LabelListDao extends AbstractDao<LabelList, Long> {

    public static final String TABLENAME = "LABEL_LIST";

    /**
     * Properties of entity LabelList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Here _id names both the field and the column, and this is the only entry flagged as
         * primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Typed int.class so queries compare it as an integer; the column is NOT NULL and UNIQUE.
         */
        public final static Property Label_id = new Property(1, int.class, "label_id", false, "LABEL_ID");
        public final static Property Label_name = new Property(2, String.class, "label_name", false, "LABEL_NAME");
        public final static Property Is_system = new Property(3, int.class, "is_system", false, "IS_SYSTEM");
        public final static Property Label_type = new Property(4, int.class, "label_type", false, "LABEL_TYPE");
        /**
         * Typed String because it describes the stored column, which holds the converter's text
         * rather than the entity's List<LabelMember>.
         */
        public final static Property Members = new Property(5, String.class, "members", false, "MEMBERS");
    }

    /**
     * One converter per DAO instance, shared by every write and read of the members column.
     */
    private final LabelList.LabelEntityConvert membersConverter = new LabelList.LabelEntityConvert();

    public LabelListDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the owning ChatDaoSession on to the base class.
     */
    public LabelListDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LABEL_ID is NOT NULL UNIQUE, so a plain insert with a label_id already present fails.
        // IS_SYSTEM and LABEL_TYPE are NOT NULL, which suits their int fields always being bound.
        db.execSQL("CREATE TABLE " + constraint + "\"LABEL_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"LABEL_ID\" INTEGER NOT NULL UNIQUE ," + // 1: label_id
                "\"LABEL_NAME\" TEXT," + // 2: label_name
                "\"IS_SYSTEM\" INTEGER NOT NULL ," + // 3: is_system
                "\"LABEL_TYPE\" INTEGER NOT NULL ," + // 4: label_type
                "\"MEMBERS\" TEXT);"); // 5: members
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LABEL_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelList entity) {
        // Cleared first so that skipped nullable fields end up NULL rather than keeping a value
        // from an earlier bind.
        stmt.clearBindings();
 
        // A null _id leaves parameter 1 NULL, so SQLite assigns a new row id on insert.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // The primitive ints are bound with no null check, at indexes 2, 4 and 5, one past their
        // ordinals.
        stmt.bindLong(2, entity.getLabel_id());
 
        String label_name = entity.getLabel_name();
        if (label_name != null) {
            stmt.bindString(3, label_name);
        }
        stmt.bindLong(4, entity.getIs_system());
        stmt.bindLong(5, entity.getLabel_type());
 
        // A null list stays NULL in the column. Any non-null list, including an empty one, is
        // turned into text by the converter and stored at index 6.
        List<LabelMember> members = entity.getMembers();
        if (members != null) {
            stmt.bindString(6, membersConverter.convertToDatabaseValue(members));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelList entity) {
        // Same bindings as the DatabaseStatement overload, for the framework SQLiteStatement; both
        // must keep the same indexes.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getLabel_id());
 
        String label_name = entity.getLabel_name();
        if (label_name != null) {
            stmt.bindString(3, label_name);
        }
        stmt.bindLong(4, entity.getIs_system());
        stmt.bindLong(5, entity.getLabel_type());
 
        List<LabelMember> members = entity.getMembers();
        if (members != null) {
            stmt.bindString(6, membersConverter.convertToDatabaseValue(members));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LabelList readEntity(Cursor cursor, int offset) {
        // The three NOT NULL int columns are read with getInt directly. The members text is
        // converted back into a list only when present, so a NULL column gives a null list rather
        // than an empty one. With offset 0, members is read from column 5.
        LabelList entity = new LabelList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // label_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label_name
            cursor.getInt(offset + 3), // is_system
            cursor.getInt(offset + 4), // label_type
            cursor.isNull(offset + 5) ? null : membersConverter.convertToEntityProperty(cursor.getString(offset + 5)) // members
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LabelList entity, int offset) {
        // Refills an existing object with the same offsets and conversion, replacing all six
        // fields.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel_id(cursor.getInt(offset + 1));
        entity.setLabel_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIs_system(cursor.getInt(offset + 3));
        entity.setLabel_type(cursor.getInt(offset + 4));
        entity.setMembers(cursor.isNull(offset + 5) ? null : membersConverter.convertToEntityProperty(cursor.getString(offset + 5)));
     }

    @Override
    protected final Long updateKeyAfterInsert(LabelList entity, long rowId) {
        // Stores the assigned row id through set_id, so later updates and deletes target this row,
        // and returns it as the key.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LabelList entity) {
        // Gives null for a null entity as well as for one not yet inserted.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LabelList entity) {
        // The entity must not be null. Returns true once _id has been set.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that the DAO may set fields on these entities, as updateKeyAfterInsert and the
        // refilling readEntity do.
        return true;
    }
    
}
