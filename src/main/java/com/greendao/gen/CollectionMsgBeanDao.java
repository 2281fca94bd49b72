/*
 * Maps CollectionMsgBean objects to COLLECTION_MSG_BEAN rows for greenDAO's AbstractDao, using
 * fourteen columns whose order is shared by Properties, createTable, both bindValues forms and
 * both readEntity forms. The key is the nullable Long idCo in column _id; the separate String id
 * is stored in an ordinary ID column and plays no part in identity. The nested MsgBean gets no
 * columns of its own: a converter turns it into a string for the BEAN column on write and back
 * into an object on read. sent_time is the only primitive field, so it is the only non-key column
 * declared NOT NULL.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.jalroLia.serveros.entity.msg.MsgBean;
import chat.database.ChatDaoSession;

import com.jalroLia.serveros.db.CollectionMsgBean;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "COLLECTION_MSG_BEAN".
*/
public class CollectionMsgBeanDao extends AbstractDao<CollectionMsgBean, Long> {

    public static final String TABLENAME = "COLLECTION_MSG_BEAN";

    /**
     * Properties of entity CollectionMsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key is idCo, not id: readKey, getKey, hasKey and updateKeyAfterInsert all
         * work with this property.
         */
        public final static Property IdCo = new Property(0, Long.class, "idCo", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        /**
         * KEY is an SQL keyword, so it works as a column name only because createTable quotes
         * every name.
         */
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Mid = new Property(3, String.class, "mid", false, "MID");
        public final static Property MsgType = new Property(4, String.class, "msgType", false, "MSG_TYPE");
        public final static Property Content_type = new Property(5, String.class, "content_type", false, "CONTENT_TYPE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
        public final static Property Remark = new Property(8, String.class, "remark", false, "REMARK");
        public final static Property Sender = new Property(9, String.class, "sender", false, "SENDER");
        public final static Property Name = new Property(10, String.class, "name", false, "NAME");
        public final static Property FileName = new Property(11, String.class, "fileName", false, "FILE_NAME");
        public final static Property Sent_time = new Property(12, long.class, "sent_time", false, "SENT_TIME");
        /**
         * Typed String because that is the column's type. The entity field is a MsgBean, and
         * beanConverter translates between the two.
         */
        public final static Property Bean = new Property(13, String.class, "bean", false, "BEAN");
    }

    /**
     * A single converter instance per DAO is reused by every bind and every read, for both
     * statement types.
     */
    private final CollectionMsgBean.MsgBeanConverter beanConverter = new CollectionMsgBean.MsgBeanConverter();

    public CollectionMsgBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CollectionMsgBeanDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each TEXT column accepts NULL, matching the null checks in bindValues. AUTOINCREMENT on
        // _id stops SQLite from reusing the rowid of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_MSG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: idCo
                "\"ID\" TEXT," + // 1: id
                "\"KEY\" TEXT," + // 2: key
                "\"MID\" TEXT," + // 3: mid
                "\"MSG_TYPE\" TEXT," + // 4: msgType
                "\"CONTENT_TYPE\" TEXT," + // 5: content_type
                "\"CONTENT\" TEXT," + // 6: content
                "\"UID\" TEXT," + // 7: uid
                "\"REMARK\" TEXT," + // 8: remark
                "\"SENDER\" TEXT," + // 9: sender
                "\"NAME\" TEXT," + // 10: name
                "\"FILE_NAME\" TEXT," + // 11: fileName
                "\"SENT_TIME\" INTEGER NOT NULL ," + // 12: sent_time
                "\"BEAN\" TEXT);"); // 13: bean
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_MSG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectionMsgBean entity) {
        // Of the fourteen parameters, only parameter 13 (sent_time) is always bound. Clearing
        // first resets the others to NULL, so a field that is null here does not inherit a value
        // from the entity last written with this statement.
        stmt.clearBindings();
 
        // A null idCo leaves _id NULL, so SQLite assigns the next key.
        Long idCo = entity.getIdCo();
        if (idCo != null) {
            stmt.bindLong(1, idCo);
        }
 
        // Each bind position is the property ordinal plus one. For example, id has ordinal 1 and
        // goes to parameter 2; fileName has ordinal 11 and goes to parameter 12.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(4, mid);
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(5, msgType);
        }
 
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(6, content_type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(10, sender);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(12, fileName);
        }
        // sent_time is a primitive long, so it is bound unconditionally to the NOT NULL SENT_TIME
        // column.
        stmt.bindLong(13, entity.getSent_time());
 
        // The converter runs only for a non-null bean, so it is never given null; a null bean
        // leaves BEAN as NULL.
        MsgBean bean = entity.getBean();
        if (bean != null) {
            stmt.bindString(14, beanConverter.convertToDatabaseValue(bean));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectionMsgBean entity) {
        // Mirrors the DatabaseStatement form for Android's SQLiteStatement. Positions, null checks
        // and the converter call must stay the same in both.
        stmt.clearBindings();
 
        Long idCo = entity.getIdCo();
        if (idCo != null) {
            stmt.bindLong(1, idCo);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(4, mid);
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(5, msgType);
        }
 
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(6, content_type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(10, sender);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(12, fileName);
        }
        stmt.bindLong(13, entity.getSent_time());
 
        MsgBean bean = entity.getBean();
        if (bean != null) {
            stmt.bindString(14, beanConverter.convertToDatabaseValue(bean));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the entity's starting offset; a NULL there means the row has no key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CollectionMsgBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. A NULL BEAN column gives a null bean
        // without calling the converter; any other value goes through convertToEntityProperty.
        // With offset 0, sent_time comes from column 12 and bean from column 13.
        CollectionMsgBean entity = new CollectionMsgBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // idCo
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msgType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content_type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remark
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sender
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fileName
            cursor.getLong(offset + 12), // sent_time
            cursor.isNull(offset + 13) ? null : beanConverter.convertToEntityProperty(cursor.getString(offset + 13)) // bean
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollectionMsgBean entity, int offset) {
        // Refills an existing instance field by field, using the same column mapping as the
        // constructor form above.
        entity.setIdCo(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent_type(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFileName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSent_time(cursor.getLong(offset + 12));
        // As on write, the converter only ever receives a non-null string.
        entity.setBean(cursor.isNull(offset + 13) ? null : beanConverter.convertToEntityProperty(cursor.getString(offset + 13)));
     }

    @Override
    protected final Long updateKeyAfterInsert(CollectionMsgBean entity, long rowId) {
        // Stores the assigned rowid in idCo and leaves the String id untouched.
        entity.setIdCo(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CollectionMsgBean entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getIdCo();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectionMsgBean entity) {
        // True once idCo is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getIdCo() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
