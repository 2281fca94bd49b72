/*
 * Maps EmojiCachedBean objects to EMOJI_CACHED_BEAN rows for greenDAO's AbstractDao. Unlike a
 * nullable Long key, the key here is a primitive int id. It is always bound and stored exactly as
 * given, and the key methods convert between that int and the Long key type the base class works
 * with. name and image_url may be NULL; width and height are NOT NULL integers.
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

import com.jalroLia.serveros.db.EmojiCachedBean;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "EMOJI_CACHED_BEAN".
*/
public class EmojiCachedBeanDao extends AbstractDao<EmojiCachedBean, Long> {

    public static final String TABLENAME = "EMOJI_CACHED_BEAN";

    /**
     * Properties of entity EmojiCachedBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A primitive int key means an entity never lacks a value, and an id of 0 is bound like
         * any other.
         */
        public final static Property Id = new Property(0, int.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Image_url = new Property(2, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Width = new Property(3, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(4, int.class, "height", false, "HEIGHT");
    }

    public EmojiCachedBeanDao(DaoConfig config) {
        super(config);
    }
    
    public EmojiCachedBeanDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is NOT NULL without AUTOINCREMENT, so the caller's id becomes the row key. Inserting
        // two beans with the same id conflicts on the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"EMOJI_CACHED_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMAGE_URL\" TEXT," + // 2: image_url
                "\"WIDTH\" INTEGER NOT NULL ," + // 3: width
                "\"HEIGHT\" INTEGER NOT NULL );"); // 4: height
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMOJI_CACHED_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EmojiCachedBean entity) {
        stmt.clearBindings();
        // Bound unconditionally, so each row is stored under the entity's own id; there is no null
        // case that would fall back to a generated rowid.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(3, image_url);
        }
        // width and height are primitives, so they are always bound to their NOT NULL columns.
        stmt.bindLong(4, entity.getWidth());
        stmt.bindLong(5, entity.getHeight());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EmojiCachedBean entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(3, image_url);
        }
        stmt.bindLong(4, entity.getWidth());
        stmt.bindLong(5, entity.getHeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no null check because the column is NOT NULL; the stored integer is returned
        // boxed as a Long.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public EmojiCachedBean readEntity(Cursor cursor, int offset) {
        // Only name and image_url are checked for NULL; the three integer columns are read
        // directly.
        EmojiCachedBean entity = new EmojiCachedBean( //
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image_url
            cursor.getInt(offset + 3), // width
            cursor.getInt(offset + 4) // height
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EmojiCachedBean entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImage_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWidth(cursor.getInt(offset + 3));
        entity.setHeight(cursor.getInt(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(EmojiCachedBean entity, long rowId) {
        // rowId is narrowed to int. Because the id was bound as the key, the rowid SQLite reports
        // equals that id; a rowid above 2147483647 would not survive the cast.
        entity.setId((int) rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EmojiCachedBean entity) {
        if(entity != null) {
            // Widens the int id to a long, so 42 becomes 42L, the same value readKey returns for
            // that row.
            return (long) entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EmojiCachedBean entity) {
        // A primitive id has no unset state to test, so every call throws instead of returning a
        // boolean.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
