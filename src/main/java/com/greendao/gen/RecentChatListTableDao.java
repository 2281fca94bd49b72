/*
 * Maps RecentChatListTable objects to rows of the SQLite table recentList for greenDAO's
 * AbstractDao, which calls these methods to create the table, bind inserts and updates, and read
 * rows back. Each field sits at one ordinal used four ways: its Properties entry, its column
 * position in createTable, its bind parameter (ordinal + 1) and its cursor column (offset +
 * ordinal). The key is the nullable Long rowId stored in _id. The String field id is an ordinary
 * TEXT column named ID and plays no part in getKey, hasKey or updateKeyAfterInsert. A null rowId
 * on insert lets SQLite choose the key, which updateKeyAfterInsert copies back to the entity.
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

import com.jalroLia.serveros.db.RecentChatListTable;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "recentList".
*/
public class RecentChatListTableDao extends AbstractDao<RecentChatListTable, Long> {

    /**
     * Name of the table as greenDAO sees it; it must match the quoted name used in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "recentList";

    /**
     * Properties of entity RecentChatListTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The one primary-key property, held in _id and kept apart from the String property Id at
         * ordinal 14.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property ListId = new Property(1, String.class, "listId", false, "LIST_ID");
        public final static Property LegacyBean = new Property(2, String.class, "legacyBean", false, "LEGACY_BEAN");
        /**
         * long fields are bound with bindLong and read with getLong, so their full 64-bit value is
         * kept; timestamp at ordinal 9, by contrast, is an int.
         */
        public final static Property UpdateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Role = new Property(4, int.class, "role", false, "ROLE");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property From = new Property(7, String.class, "from", false, "FROM");
        public final static Property Sub_type = new Property(8, String.class, "sub_type", false, "SUB_TYPE");
        public final static Property Timestamp = new Property(9, int.class, "timestamp", false, "TIMESTAMP");
        public final static Property Content_type = new Property(10, String.class, "content_type", false, "CONTENT_TYPE");
        public final static Property Unread_count = new Property(11, int.class, "unread_count", false, "UNREAD_COUNT");
        public final static Property Type = new Property(12, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(13, String.class, "name", false, "NAME");
        /**
         * An ordinary TEXT column: it is not the key, and lookups by key go through RowId.
         */
        public final static Property Id = new Property(14, String.class, "id", false, "ID");
        public final static Property Nickname = new Property(15, String.class, "nickname", false, "NICKNAME");
        public final static Property Remark = new Property(16, String.class, "remark", false, "REMARK");
        public final static Property Is_top = new Property(17, int.class, "is_top", false, "IS_TOP");
        public final static Property Is_disturb = new Property(18, int.class, "is_disturb", false, "IS_DISTURB");
        public final static Property Mid = new Property(19, String.class, "mid", false, "MID");
        public final static Property TopTime = new Property(20, long.class, "topTime", false, "TOP_TIME");
        /**
         * Stored as INTEGER 1 or 0 and read back as true for any nonzero value.
         */
        public final static Property IsRemind = new Property(21, boolean.class, "isRemind", false, "IS_REMIND");
        public final static Property Draft = new Property(22, String.class, "draft", false, "DRAFT");
        public final static Property IsOnline = new Property(23, int.class, "isOnline", false, "IS_ONLINE");
        public final static Property FromUserName = new Property(24, String.class, "fromUserName", false, "FROM_USER_NAME");
        public final static Property IsReadAudio = new Property(25, boolean.class, "isReadAudio", false, "IS_READ_AUDIO");
        public final static Property Verify = new Property(26, String.class, "verify", false, "VERIFY");
        public final static Property ReadMid = new Property(27, String.class, "readMid", false, "READ_MID");
        public final static Property From_channel = new Property(28, String.class, "from_channel", false, "FROM_CHANNEL");
    }

    /**
     * Builds the DAO from a DaoConfig alone, with no session attached.
     */
    public RecentChatListTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with a ChatDaoSession, which is handed to AbstractDao as the DAO's session.
     */
    public RecentChatListTableDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the plain CREATE TABLE fails if recentList already exists; with
        // true, the call does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow Properties ordinal order, and quoting lets the keyword FROM serve as a
        // column name. Primitive fields are NOT NULL, while text fields such as the last column,
        // FROM_CHANNEL, accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"recentList\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"LIST_ID\" TEXT," + // 1: listId
                "\"LEGACY_BEAN\" TEXT," + // 2: legacyBean
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 3: updateTime
                "\"ROLE\" INTEGER NOT NULL ," + // 4: role
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"CONTENT\" TEXT," + // 6: content
                "\"FROM\" TEXT," + // 7: from
                "\"SUB_TYPE\" TEXT," + // 8: sub_type
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 9: timestamp
                "\"CONTENT_TYPE\" TEXT," + // 10: content_type
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 11: unread_count
                "\"TYPE\" TEXT," + // 12: type
                "\"NAME\" TEXT," + // 13: name
                "\"ID\" TEXT," + // 14: id
                "\"NICKNAME\" TEXT," + // 15: nickname
                "\"REMARK\" TEXT," + // 16: remark
                "\"IS_TOP\" INTEGER NOT NULL ," + // 17: is_top
                "\"IS_DISTURB\" INTEGER NOT NULL ," + // 18: is_disturb
                "\"MID\" TEXT," + // 19: mid
                "\"TOP_TIME\" INTEGER NOT NULL ," + // 20: topTime
                "\"IS_REMIND\" INTEGER NOT NULL ," + // 21: isRemind
                "\"DRAFT\" TEXT," + // 22: draft
                "\"IS_ONLINE\" INTEGER NOT NULL ," + // 23: isOnline
                "\"FROM_USER_NAME\" TEXT," + // 24: fromUserName
                "\"IS_READ_AUDIO\" INTEGER NOT NULL ," + // 25: isReadAudio
                "\"VERIFY\" TEXT," + // 26: verify
                "\"READ_MID\" TEXT," + // 27: readMid
                "\"FROM_CHANNEL\" TEXT);"); // 28: from_channel
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws; with true, it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"recentList\"";
        db.execSQL(sql);
    }

    /**
     * Binds the entity's fields in ordinal order, with parameter n holding ordinal n - 1. For
     * example, updateTime (ordinal 3) goes to parameter 4 and from_channel (ordinal 28) to
     * parameter 29, the last of the 29 columns.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentChatListTable entity) {
        // Resets every parameter to NULL, so a null String skipped below stays NULL instead of
        // keeping a value from an earlier entity bound on the same statement.
        stmt.clearBindings();
 
        // A null rowId leaves parameter 1 NULL, so on insert SQLite assigns the key.
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String listId = entity.getListId();
        if (listId != null) {
            stmt.bindString(2, listId);
        }
 
        String legacyBean = entity.getLegacyBean();
        if (legacyBean != null) {
            stmt.bindString(3, legacyBean);
        }
        stmt.bindLong(4, entity.getUpdateTime());
        stmt.bindLong(5, entity.getRole());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(8, from);
        }
 
        String sub_type = entity.getSub_type();
        if (sub_type != null) {
            stmt.bindString(9, sub_type);
        }
        stmt.bindLong(10, entity.getTimestamp());
 
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(11, content_type);
        }
        stmt.bindLong(12, entity.getUnread_count());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(13, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(14, name);
        }
 
        // The String id goes to parameter 15 like any other text field; it has no effect on which
        // value is the key.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(15, id);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(16, nickname);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(17, remark);
        }
        stmt.bindLong(18, entity.getIs_top());
        stmt.bindLong(19, entity.getIs_disturb());
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(20, mid);
        }
        stmt.bindLong(21, entity.getTopTime());
        // true binds 1 and false binds 0, matching the getShort != 0 read in readEntity.
        stmt.bindLong(22, entity.getIsRemind() ? 1L: 0L);
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(23, draft);
        }
        stmt.bindLong(24, entity.getIsOnline());
 
        String fromUserName = entity.getFromUserName();
        if (fromUserName != null) {
            stmt.bindString(25, fromUserName);
        }
        stmt.bindLong(26, entity.getIsReadAudio() ? 1L: 0L);
 
        String verify = entity.getVerify();
        if (verify != null) {
            stmt.bindString(27, verify);
        }
 
        String readMid = entity.getReadMid();
        if (readMid != null) {
            stmt.bindString(28, readMid);
        }
 
        String from_channel = entity.getFrom_channel();
        if (from_channel != null) {
            stmt.bindString(29, from_channel);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android
     * SQLiteStatement. Parameter numbers and null checks must stay identical in both, since either
     * one may write rows to this table.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentChatListTable entity) {
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String listId = entity.getListId();
        if (listId != null) {
            stmt.bindString(2, listId);
        }
 
        String legacyBean = entity.getLegacyBean();
        if (legacyBean != null) {
            stmt.bindString(3, legacyBean);
        }
        stmt.bindLong(4, entity.getUpdateTime());
        stmt.bindLong(5, entity.getRole());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(8, from);
        }
 
        String sub_type = entity.getSub_type();
        if (sub_type != null) {
            stmt.bindString(9, sub_type);
        }
        stmt.bindLong(10, entity.getTimestamp());
 
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(11, content_type);
        }
        stmt.bindLong(12, entity.getUnread_count());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(13, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(14, name);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(15, id);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(16, nickname);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(17, remark);
        }
        stmt.bindLong(18, entity.getIs_top());
        stmt.bindLong(19, entity.getIs_disturb());
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(20, mid);
        }
        stmt.bindLong(21, entity.getTopTime());
        stmt.bindLong(22, entity.getIsRemind() ? 1L: 0L);
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(23, draft);
        }
        stmt.bindLong(24, entity.getIsOnline());
 
        String fromUserName = entity.getFromUserName();
        if (fromUserName != null) {
            stmt.bindString(25, fromUserName);
        }
        stmt.bindLong(26, entity.getIsReadAudio() ? 1L: 0L);
 
        String verify = entity.getVerify();
        if (verify != null) {
            stmt.bindString(27, verify);
        }
 
        String readMid = entity.getReadMid();
        if (readMid != null) {
            stmt.bindString(28, readMid);
        }
 
        String from_channel = entity.getFrom_channel();
        if (from_channel != null) {
            stmt.bindString(29, from_channel);
        }
    }

    /**
     * Reads the rowId key from the entity's first column at offset, giving null when that column
     * is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity by passing 29 values by position to the all-args constructor, so the
     * argument order must match both the constructor's parameters and the column order. With
     * offset 0, rowId comes from column 0 and from_channel from column 28; with offset 3, they
     * come from columns 3 and 31.
     */
    @Override
    public RecentChatListTable readEntity(Cursor cursor, int offset) {
        // Nullable Long and String columns check isNull first. updateTime and topTime are read as
        // long and the other primitives as int, and the two flags become true when nonzero.
        RecentChatListTable entity = new RecentChatListTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // listId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // legacyBean
            cursor.getLong(offset + 3), // updateTime
            cursor.getInt(offset + 4), // role
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // from
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sub_type
            cursor.getInt(offset + 9), // timestamp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // content_type
            cursor.getInt(offset + 11), // unread_count
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // type
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // name
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // id
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // nickname
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // remark
            cursor.getInt(offset + 17), // is_top
            cursor.getInt(offset + 18), // is_disturb
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // mid
            cursor.getLong(offset + 20), // topTime
            cursor.getShort(offset + 21) != 0, // isRemind
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // draft
            cursor.getInt(offset + 23), // isOnline
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // fromUserName
            cursor.getShort(offset + 25) != 0, // isReadAudio
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // verify
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // readMid
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28) // from_channel
        );
        return entity;
    }

    /**
     * Overwrites all 29 fields of an existing entity from the row at offset, with the same column
     * positions as the constructor path, so a refreshed object matches a newly read one.
     */
    @Override
    public void readEntity(Cursor cursor, RecentChatListTable entity, int offset) {
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setListId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLegacyBean(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
        entity.setRole(cursor.getInt(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFrom(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSub_type(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimestamp(cursor.getInt(offset + 9));
        entity.setContent_type(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUnread_count(cursor.getInt(offset + 11));
        entity.setType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNickname(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRemark(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIs_top(cursor.getInt(offset + 17));
        entity.setIs_disturb(cursor.getInt(offset + 18));
        entity.setMid(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTopTime(cursor.getLong(offset + 20));
        entity.setIsRemind(cursor.getShort(offset + 21) != 0);
        entity.setDraft(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setIsOnline(cursor.getInt(offset + 23));
        entity.setFromUserName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setIsReadAudio(cursor.getShort(offset + 25) != 0);
        entity.setVerify(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setReadMid(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setFrom_channel(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
     }

    /**
     * Stores the row id from the insert as rowId, because _id is an INTEGER PRIMARY KEY and so
     * equals the row id. The String id field is left unchanged.
     */
    @Override
    protected final Long updateKeyAfterInsert(RecentChatListTable entity, long rowId) {
        entity.setRowId(rowId);
        return rowId;
    }
    
    /**
     * Gives the entity's rowId, or null both for a null entity and for one not yet inserted.
     */
    @Override
    public Long getKey(RecentChatListTable entity) {
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /**
     * True once rowId is set. Unlike getKey, it has no null check on the entity, so it needs a
     * non-null argument.
     */
    @Override
    public boolean hasKey(RecentChatListTable entity) {
        return entity.getRowId() != null;
    }

    /**
     * Returning true tells AbstractDao that the entity is mutable, so the key can be set after
     * insert and the entity refilled in place through the three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
