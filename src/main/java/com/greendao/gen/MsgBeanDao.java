/*
 * Maps MsgBean objects to rows of the SQLite table msgTable for greenDAO's AbstractDao, which
 * drives inserts, updates and queries and calls back into the methods here. Each field has one
 * ordinal that is used in four places. Properties holds the ordinal, and createTable puts the
 * field's column at that position. The two bindValues overloads bind it to parameter ordinal + 1,
 * and both readEntity methods read it from cursor column offset + ordinal. These places must
 * change together, because a column added to one and not the others shifts every later value into
 * the wrong field. The key is the nullable Long id in column _id; when it is null on insert,
 * SQLite chooses a value and updateKeyAfterInsert writes it back to the entity.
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

import com.jalroLia.serveros.entity.msg.MsgBean;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "msgTable".
*/
public class MsgBeanDao extends AbstractDao<MsgBean, Long> {

    /**
     * Name of the table as greenDAO sees it; it must match the quoted name used in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "msgTable";

    /**
     * Properties of entity MsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, entity field name, primary-key flag and
         * column name; id is the one key property and lives in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Mid = new Property(2, String.class, "mid", false, "MID");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property From = new Property(5, String.class, "from", false, "FROM");
        public final static Property Sub_type = new Property(6, String.class, "sub_type", false, "SUB_TYPE");
        /**
         * int.class marks a primitive field, so its column is NOT NULL and it is bound and read
         * without a null check, unlike the String columns.
         */
        public final static Property Timestamp = new Property(7, int.class, "timestamp", false, "TIMESTAMP");
        public final static Property MsgStatus = new Property(8, int.class, "msgStatus", false, "MSG_STATUS");
        public final static Property Content_type = new Property(9, String.class, "content_type", false, "CONTENT_TYPE");
        public final static Property Unread_count = new Property(10, int.class, "unread_count", false, "UNREAD_COUNT");
        public final static Property Type = new Property(11, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(12, String.class, "name", false, "NAME");
        public final static Property Nickname = new Property(13, String.class, "nickname", false, "NICKNAME");
        public final static Property Remark = new Property(14, String.class, "remark", false, "REMARK");
        public final static Property Is_top = new Property(15, int.class, "is_top", false, "IS_TOP");
        public final static Property Is_disturb = new Property(16, int.class, "is_disturb", false, "IS_DISTURB");
        public final static Property Orientation = new Property(17, int.class, "orientation", false, "ORIENTATION");
        public final static Property LocalAudioPath = new Property(18, String.class, "localAudioPath", false, "LOCAL_AUDIO_PATH");
        public final static Property Is_owner = new Property(19, int.class, "is_owner", false, "IS_OWNER");
        public final static Property From_avatar = new Property(20, String.class, "from_avatar", false, "FROM_AVATAR");
        public final static Property From_name = new Property(21, String.class, "from_name", false, "FROM_NAME");
        public final static Property To = new Property(22, String.class, "to", false, "TO");
        /**
         * SQLite has no boolean type, so this is stored as INTEGER 1 or 0 and read back as true
         * for any nonzero value.
         */
        public final static Property IsRead = new Property(23, boolean.class, "isRead", false, "IS_READ");
        public final static Property IsVoicePlay = new Property(24, boolean.class, "isVoicePlay", false, "IS_VOICE_PLAY");
        public final static Property Quote = new Property(25, String.class, "quote", false, "QUOTE");
        public final static Property To_avatar = new Property(26, String.class, "to_avatar", false, "TO_AVATAR");
        public final static Property To_name = new Property(27, String.class, "to_name", false, "TO_NAME");
        public final static Property GroupName = new Property(28, String.class, "groupName", false, "GROUP_NAME");
        public final static Property From_name_remark = new Property(29, String.class, "from_name_remark", false, "FROM_NAME_REMARK");
        public final static Property SendId = new Property(30, String.class, "sendId", false, "SEND_ID");
        public final static Property VerifyStatus = new Property(31, int.class, "verifyStatus", false, "VERIFY_STATUS");
        public final static Property IsAutoClean = new Property(32, int.class, "isAutoClean", false, "IS_AUTO_CLEAN");
        public final static Property Identity = new Property(33, int.class, "identity", false, "IDENTITY");
        public final static Property CompressPath = new Property(34, String.class, "compressPath", false, "COMPRESS_PATH");
        public final static Property Role = new Property(35, int.class, "role", false, "ROLE");
        public final static Property From_channel = new Property(36, String.class, "from_channel", false, "FROM_CHANNEL");
        public final static Property IsBlack = new Property(37, int.class, "isBlack", false, "IS_BLACK");
        public final static Property BeBlack = new Property(38, int.class, "beBlack", false, "BE_BLACK");
    }

    /**
     * Builds the DAO from a DaoConfig alone, with no session attached.
     */
    public MsgBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with a ChatDaoSession, which is handed to AbstractDao as the DAO's session.
     */
    public MsgBeanDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the plain CREATE TABLE fails if msgTable already exists; with
        // true, the call does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Names are double-quoted so that SQL keywords such as FROM and TO can be column names.
        // Columns appear in Properties ordinal order. Primitive fields get NOT NULL because the
        // entity cannot hand them a null. AUTOINCREMENT keeps SQLite from giving a new row the id
        // of a deleted one.
        db.execSQL("CREATE TABLE " + constraint + "\"msgTable\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"MID\" TEXT," + // 2: mid
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"CONTENT\" TEXT," + // 4: content
                "\"FROM\" TEXT," + // 5: from
                "\"SUB_TYPE\" TEXT," + // 6: sub_type
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 7: timestamp
                "\"MSG_STATUS\" INTEGER NOT NULL ," + // 8: msgStatus
                "\"CONTENT_TYPE\" TEXT," + // 9: content_type
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 10: unread_count
                "\"TYPE\" TEXT," + // 11: type
                "\"NAME\" TEXT," + // 12: name
                "\"NICKNAME\" TEXT," + // 13: nickname
                "\"REMARK\" TEXT," + // 14: remark
                "\"IS_TOP\" INTEGER NOT NULL ," + // 15: is_top
                "\"IS_DISTURB\" INTEGER NOT NULL ," + // 16: is_disturb
                "\"ORIENTATION\" INTEGER NOT NULL ," + // 17: orientation
                "\"LOCAL_AUDIO_PATH\" TEXT," + // 18: localAudioPath
                "\"IS_OWNER\" INTEGER NOT NULL ," + // 19: is_owner
                "\"FROM_AVATAR\" TEXT," + // 20: from_avatar
                "\"FROM_NAME\" TEXT," + // 21: from_name
                "\"TO\" TEXT," + // 22: to
                "\"IS_READ\" INTEGER NOT NULL ," + // 23: isRead
                "\"IS_VOICE_PLAY\" INTEGER NOT NULL ," + // 24: isVoicePlay
                "\"QUOTE\" TEXT," + // 25: quote
                "\"TO_AVATAR\" TEXT," + // 26: to_avatar
                "\"TO_NAME\" TEXT," + // 27: to_name
                "\"GROUP_NAME\" TEXT," + // 28: groupName
                "\"FROM_NAME_REMARK\" TEXT," + // 29: from_name_remark
                "\"SEND_ID\" TEXT," + // 30: sendId
                "\"VERIFY_STATUS\" INTEGER NOT NULL ," + // 31: verifyStatus
                "\"IS_AUTO_CLEAN\" INTEGER NOT NULL ," + // 32: isAutoClean
                "\"IDENTITY\" INTEGER NOT NULL ," + // 33: identity
                "\"COMPRESS_PATH\" TEXT," + // 34: compressPath
                "\"ROLE\" INTEGER NOT NULL ," + // 35: role
                "\"FROM_CHANNEL\" TEXT," + // 36: from_channel
                "\"IS_BLACK\" INTEGER NOT NULL ," + // 37: isBlack
                "\"BE_BLACK\" INTEGER NOT NULL );"); // 38: beBlack
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws; with true, it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"msgTable\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement's parameters from the entity in Properties order: parameter n holds the
     * property with ordinal n - 1. For example, msgStatus (ordinal 8) goes to parameter 9 and
     * beBlack (ordinal 38) to parameter 39. AbstractDao calls this to fill its insert and update
     * statements.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgBean entity) {
        // Resets every parameter to NULL first. A null String that is skipped below then stays
        // NULL instead of keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the key for the new row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(6, from);
        }
 
        String sub_type = entity.getSub_type();
        if (sub_type != null) {
            stmt.bindString(7, sub_type);
        }
        // Primitive fields are bound without a null check; the int values widen to long for
        // bindLong.
        stmt.bindLong(8, entity.getTimestamp());
        stmt.bindLong(9, entity.getMsgStatus());
 
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(10, content_type);
        }
        stmt.bindLong(11, entity.getUnread_count());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(12, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(14, nickname);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(15, remark);
        }
        stmt.bindLong(16, entity.getIs_top());
        stmt.bindLong(17, entity.getIs_disturb());
        stmt.bindLong(18, entity.getOrientation());
 
        String localAudioPath = entity.getLocalAudioPath();
        if (localAudioPath != null) {
            stmt.bindString(19, localAudioPath);
        }
        stmt.bindLong(20, entity.getIs_owner());
 
        String from_avatar = entity.getFrom_avatar();
        if (from_avatar != null) {
            stmt.bindString(21, from_avatar);
        }
 
        String from_name = entity.getFrom_name();
        if (from_name != null) {
            stmt.bindString(22, from_name);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(23, to);
        }
        // true binds 1 and false binds 0; readEntity turns these back into booleans with getShort
        // != 0.
        stmt.bindLong(24, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(25, entity.getIsVoicePlay() ? 1L: 0L);
 
        String quote = entity.getQuote();
        if (quote != null) {
            stmt.bindString(26, quote);
        }
 
        String to_avatar = entity.getTo_avatar();
        if (to_avatar != null) {
            stmt.bindString(27, to_avatar);
        }
 
        String to_name = entity.getTo_name();
        if (to_name != null) {
            stmt.bindString(28, to_name);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(29, groupName);
        }
 
        String from_name_remark = entity.getFrom_name_remark();
        if (from_name_remark != null) {
            stmt.bindString(30, from_name_remark);
        }
 
        String sendId = entity.getSendId();
        if (sendId != null) {
            stmt.bindString(31, sendId);
        }
        stmt.bindLong(32, entity.getVerifyStatus());
        stmt.bindLong(33, entity.getIsAutoClean());
        stmt.bindLong(34, entity.getIdentity());
 
        String compressPath = entity.getCompressPath();
        if (compressPath != null) {
            stmt.bindString(35, compressPath);
        }
        stmt.bindLong(36, entity.getRole());
 
        String from_channel = entity.getFrom_channel();
        if (from_channel != null) {
            stmt.bindString(37, from_channel);
        }
        stmt.bindLong(38, entity.getIsBlack());
        // Parameter 39 is the last one, matching the 39 columns declared in createTable.
        stmt.bindLong(39, entity.getBeBlack());
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android
     * SQLiteStatement. The two must stay identical in parameter numbers and null handling, since
     * either one may write rows to this table.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(6, from);
        }
 
        String sub_type = entity.getSub_type();
        if (sub_type != null) {
            stmt.bindString(7, sub_type);
        }
        stmt.bindLong(8, entity.getTimestamp());
        stmt.bindLong(9, entity.getMsgStatus());
 
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(10, content_type);
        }
        stmt.bindLong(11, entity.getUnread_count());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(12, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(14, nickname);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(15, remark);
        }
        stmt.bindLong(16, entity.getIs_top());
        stmt.bindLong(17, entity.getIs_disturb());
        stmt.bindLong(18, entity.getOrientation());
 
        String localAudioPath = entity.getLocalAudioPath();
        if (localAudioPath != null) {
            stmt.bindString(19, localAudioPath);
        }
        stmt.bindLong(20, entity.getIs_owner());
 
        String from_avatar = entity.getFrom_avatar();
        if (from_avatar != null) {
            stmt.bindString(21, from_avatar);
        }
 
        String from_name = entity.getFrom_name();
        if (from_name != null) {
            stmt.bindString(22, from_name);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(23, to);
        }
        // The same 1/0 encoding of the two flags as in the other overload.
        stmt.bindLong(24, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(25, entity.getIsVoicePlay() ? 1L: 0L);
 
        String quote = entity.getQuote();
        if (quote != null) {
            stmt.bindString(26, quote);
        }
 
        String to_avatar = entity.getTo_avatar();
        if (to_avatar != null) {
            stmt.bindString(27, to_avatar);
        }
 
        String to_name = entity.getTo_name();
        if (to_name != null) {
            stmt.bindString(28, to_name);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(29, groupName);
        }
 
        String from_name_remark = entity.getFrom_name_remark();
        if (from_name_remark != null) {
            stmt.bindString(30, from_name_remark);
        }
 
        String sendId = entity.getSendId();
        if (sendId != null) {
            stmt.bindString(31, sendId);
        }
        stmt.bindLong(32, entity.getVerifyStatus());
        stmt.bindLong(33, entity.getIsAutoClean());
        stmt.bindLong(34, entity.getIdentity());
 
        String compressPath = entity.getCompressPath();
        if (compressPath != null) {
            stmt.bindString(35, compressPath);
        }
        stmt.bindLong(36, entity.getRole());
 
        String from_channel = entity.getFrom_channel();
        if (from_channel != null) {
            stmt.bindString(37, from_channel);
        }
        stmt.bindLong(38, entity.getIsBlack());
        stmt.bindLong(39, entity.getBeBlack());
    }

    /**
     * Reads only the key column, at offset; the isNull check turns a NULL _id into null instead of
     * a number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new MsgBean from the row, passing 39 values by position to the all-args
     * constructor, so the argument order must match both the constructor's parameters and the
     * column order. offset is the cursor index of this entity's first column. With offset 0, id
     * comes from column 0 and beBlack from column 38; with offset 5, they come from columns 5 and
     * 43.
     */
    @Override
    public MsgBean readEntity(Cursor cursor, int offset) {
        // Long and String columns check isNull so that SQL NULL becomes Java null. Primitive
        // columns are read directly, and booleans are true when the stored number is nonzero.
        MsgBean entity = new MsgBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // from
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sub_type
            cursor.getInt(offset + 7), // timestamp
            cursor.getInt(offset + 8), // msgStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content_type
            cursor.getInt(offset + 10), // unread_count
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // name
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // nickname
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // remark
            cursor.getInt(offset + 15), // is_top
            cursor.getInt(offset + 16), // is_disturb
            cursor.getInt(offset + 17), // orientation
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // localAudioPath
            cursor.getInt(offset + 19), // is_owner
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // from_avatar
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // from_name
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // to
            cursor.getShort(offset + 23) != 0, // isRead
            cursor.getShort(offset + 24) != 0, // isVoicePlay
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // quote
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // to_avatar
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // to_name
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // groupName
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // from_name_remark
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // sendId
            cursor.getInt(offset + 31), // verifyStatus
            cursor.getInt(offset + 32), // isAutoClean
            cursor.getInt(offset + 33), // identity
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // compressPath
            cursor.getInt(offset + 35), // role
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // from_channel
            cursor.getInt(offset + 37), // isBlack
            cursor.getInt(offset + 38) // beBlack
        );
        return entity;
    }

    /**
     * Overwrites all 39 fields of an existing entity from the row at offset, using the same column
     * positions as the constructor path. A refreshed object therefore ends with the same values
     * that a newly read one would have.
     */
    @Override
    public void readEntity(Cursor cursor, MsgBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFrom(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSub_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimestamp(cursor.getInt(offset + 7));
        entity.setMsgStatus(cursor.getInt(offset + 8));
        entity.setContent_type(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUnread_count(cursor.getInt(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNickname(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRemark(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIs_top(cursor.getInt(offset + 15));
        entity.setIs_disturb(cursor.getInt(offset + 16));
        entity.setOrientation(cursor.getInt(offset + 17));
        entity.setLocalAudioPath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIs_owner(cursor.getInt(offset + 19));
        entity.setFrom_avatar(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFrom_name(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setTo(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setIsRead(cursor.getShort(offset + 23) != 0);
        entity.setIsVoicePlay(cursor.getShort(offset + 24) != 0);
        entity.setQuote(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setTo_avatar(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setTo_name(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setGroupName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setFrom_name_remark(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSendId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setVerifyStatus(cursor.getInt(offset + 31));
        entity.setIsAutoClean(cursor.getInt(offset + 32));
        entity.setIdentity(cursor.getInt(offset + 33));
        entity.setCompressPath(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setRole(cursor.getInt(offset + 35));
        entity.setFrom_channel(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setIsBlack(cursor.getInt(offset + 37));
        entity.setBeBlack(cursor.getInt(offset + 38));
     }

    /**
     * Called after an insert with the row id that SQLite returned. Because _id is an INTEGER
     * PRIMARY KEY, the row id is the key itself, so it is stored in the entity and returned to the
     * base class. For example, a MsgBean inserted with a null id that lands in row 42 afterwards
     * reports getId() as 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(MsgBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Gives the entity's id, or null both for a null entity and for one whose id has not been set.
     */
    @Override
    public Long getKey(MsgBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once an id is set, such as after an insert. Unlike getKey, it reads the entity without
     * a null check, so it needs a non-null argument.
     */
    @Override
    public boolean hasKey(MsgBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells AbstractDao that the entity is mutable. It may then set keys on it
     * after insert and refill it in place through the three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
