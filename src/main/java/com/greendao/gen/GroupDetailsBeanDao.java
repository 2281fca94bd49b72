/*
 * Maps GroupDetailsBean objects to the 27-column GROUP_DETAILS_BEAN table for greenDAO's
 * AbstractDao. The column order is fixed in five places that must agree: the Properties ordinals,
 * createTable, the bind positions (ordinal plus one), the cursor positions (offset plus ordinal)
 * and the argument order of the all-args constructor. Adding or moving a field therefore means
 * editing all five. String fields are nullable and bound only when set; the int and boolean fields
 * are always bound to NOT NULL INTEGER columns.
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

import com.jalroLia.serveros.db.GroupDetailsBean;

// Written by hand in the shape greenDAO's generator gives; columns follow the entity's all-args constructor.
/** 
 * DAO for table "GROUP_DETAILS_BEAN".
*/
public class GroupDetailsBeanDao extends AbstractDao<GroupDetailsBean, Long> {

    public static final String TABLENAME = "GROUP_DETAILS_BEAN";

    /**
     * Properties of entity GroupDetailsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the key property. The String gid in column GID is ordinary data and is not used
         * by any key method.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * gid is nullable TEXT with no UNIQUE constraint, so several rows may hold the same gid.
         */
        public final static Property Gid = new Property(1, String.class, "gid", false, "GID");
        public final static Property Groupname = new Property(2, String.class, "groupname", false, "GROUPNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        /**
         * state is stored as free text; this DAO does not check its value.
         */
        public final static Property State = new Property(5, String.class, "state", false, "STATE");
        /**
         * The entity field is an int, so this column only ever receives values in the int range,
         * and readEntity reads it back with getInt.
         */
        public final static Property Timestamp = new Property(6, int.class, "timestamp", false, "TIMESTAMP");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property Groupnotice = new Property(8, String.class, "groupnotice", false, "GROUPNOTICE");
        /**
         * Gaccount and Gacount are two separate properties with their own columns: GACCOUNT at
         * ordinal 9 and GACOUNT at ordinal 15. Changing one does not affect the other.
         */
        public final static Property Gaccount = new Property(9, String.class, "gaccount", false, "GACCOUNT");
        public final static Property Qrcode = new Property(10, String.class, "qrcode", false, "QRCODE");
        public final static Property Add_friend = new Property(11, String.class, "add_friend", false, "ADD_FRIEND");
        /**
         * is_top, agree_join and is_disturb are ints, not booleans, so any int value is stored as
         * given rather than reduced to 1 or 0.
         */
        public final static Property Is_top = new Property(12, int.class, "is_top", false, "IS_TOP");
        public final static Property Agree_join = new Property(13, int.class, "agree_join", false, "AGREE_JOIN");
        public final static Property Is_disturb = new Property(14, int.class, "is_disturb", false, "IS_DISTURB");
        public final static Property Gacount = new Property(15, String.class, "gacount", false, "GACOUNT");
        /**
         * This is the only boolean property. SQLite has no boolean type, so it is stored as
         * INTEGER 1 or 0.
         */
        public final static Property Is_owner = new Property(16, boolean.class, "is_owner", false, "IS_OWNER");
        public final static Property Forbid_talk = new Property(17, int.class, "forbid_talk", false, "FORBID_TALK");
        public final static Property User_remark = new Property(18, String.class, "user_remark", false, "USER_REMARK");
        public final static Property Total = new Property(19, int.class, "total", false, "TOTAL");
        public final static Property GroupMemberName = new Property(20, String.class, "groupMemberName", false, "GROUP_MEMBER_NAME");
        public final static Property GroupMemberRemark = new Property(21, String.class, "groupMemberRemark", false, "GROUP_MEMBER_REMARK");
        public final static Property GroupFriendRemark = new Property(22, String.class, "groupFriendRemark", false, "GROUP_FRIEND_REMARK");
        public final static Property Role = new Property(23, int.class, "role", false, "ROLE");
        public final static Property Owner_uid = new Property(24, String.class, "owner_uid", false, "OWNER_UID");
        public final static Property NearbyNoticeMid = new Property(25, String.class, "nearbyNoticeMid", false, "NEARBY_NOTICE_MID");
        /**
         * The last property, at ordinal 26, which makes it bind parameter 27 and cursor column
         * offset + 26.
         */
        public final static Property ManagerId = new Property(26, String.class, "managerId", false, "MANAGER_ID");
    }

    public GroupDetailsBeanDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDetailsBeanDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The eight primitive fields get NOT NULL INTEGER columns and every TEXT column accepts
        // NULL, matching the null checks in bindValues. AUTOINCREMENT on _id stops SQLite from
        // reusing the rowid of a deleted group.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_DETAILS_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GID\" TEXT," + // 1: gid
                "\"GROUPNAME\" TEXT," + // 2: groupname
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"UID\" TEXT," + // 4: uid
                "\"STATE\" TEXT," + // 5: state
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 6: timestamp
                "\"REMARK\" TEXT," + // 7: remark
                "\"GROUPNOTICE\" TEXT," + // 8: groupnotice
                "\"GACCOUNT\" TEXT," + // 9: gaccount
                "\"QRCODE\" TEXT," + // 10: qrcode
                "\"ADD_FRIEND\" TEXT," + // 11: add_friend
                "\"IS_TOP\" INTEGER NOT NULL ," + // 12: is_top
                "\"AGREE_JOIN\" INTEGER NOT NULL ," + // 13: agree_join
                "\"IS_DISTURB\" INTEGER NOT NULL ," + // 14: is_disturb
                "\"GACOUNT\" TEXT," + // 15: gacount
                "\"IS_OWNER\" INTEGER NOT NULL ," + // 16: is_owner
                "\"FORBID_TALK\" INTEGER NOT NULL ," + // 17: forbid_talk
                "\"USER_REMARK\" TEXT," + // 18: user_remark
                "\"TOTAL\" INTEGER NOT NULL ," + // 19: total
                "\"GROUP_MEMBER_NAME\" TEXT," + // 20: groupMemberName
                "\"GROUP_MEMBER_REMARK\" TEXT," + // 21: groupMemberRemark
                "\"GROUP_FRIEND_REMARK\" TEXT," + // 22: groupFriendRemark
                "\"ROLE\" INTEGER NOT NULL ," + // 23: role
                "\"OWNER_UID\" TEXT," + // 24: owner_uid
                "\"NEARBY_NOTICE_MID\" TEXT," + // 25: nearbyNoticeMid
                "\"MANAGER_ID\" TEXT);"); // 26: managerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_DETAILS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupDetailsBean entity) {
        // Clearing resets all 27 parameters to NULL. The string fields below are skipped when
        // null, so without this a reused statement would write the previous group's values into
        // those columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With a null id, _id is left NULL and SQLite assigns the next rowid.
            stmt.bindLong(1, id);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            // A string is skipped only when null; an empty string is still bound, so it is stored
            // as empty text rather than NULL.
            stmt.bindString(2, gid);
        }
 
        String groupname = entity.getGroupname();
        if (groupname != null) {
            stmt.bindString(3, groupname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(6, state);
        }
        // Bound unconditionally for the NOT NULL TIMESTAMP column; bindLong widens the int to a
        // long.
        stmt.bindLong(7, entity.getTimestamp());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        String groupnotice = entity.getGroupnotice();
        if (groupnotice != null) {
            stmt.bindString(9, groupnotice);
        }
 
        String gaccount = entity.getGaccount();
        if (gaccount != null) {
            stmt.bindString(10, gaccount);
        }
 
        String qrcode = entity.getQrcode();
        if (qrcode != null) {
            stmt.bindString(11, qrcode);
        }
 
        String add_friend = entity.getAdd_friend();
        if (add_friend != null) {
            stmt.bindString(12, add_friend);
        }
        // These three ints take consecutive parameters 13 to 15 because their ordinals, 12 to 14,
        // are consecutive.
        stmt.bindLong(13, entity.getIs_top());
        stmt.bindLong(14, entity.getAgree_join());
        stmt.bindLong(15, entity.getIs_disturb());
 
        String gacount = entity.getGacount();
        if (gacount != null) {
            // gacount (ordinal 15) goes to parameter 16, separate from gaccount at parameter 10.
            stmt.bindString(16, gacount);
        }
        // true is stored as 1 and false as 0; readEntity maps any non-zero value back to true.
        stmt.bindLong(17, entity.getIs_owner() ? 1L: 0L);
        // forbid_talk (ordinal 17) follows is_owner at parameter 18.
        stmt.bindLong(18, entity.getForbid_talk());
 
        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(19, user_remark);
        }
        // total (ordinal 19) is bound to parameter 20.
        stmt.bindLong(20, entity.getTotal());
 
        String groupMemberName = entity.getGroupMemberName();
        if (groupMemberName != null) {
            stmt.bindString(21, groupMemberName);
        }
 
        String groupMemberRemark = entity.getGroupMemberRemark();
        if (groupMemberRemark != null) {
            stmt.bindString(22, groupMemberRemark);
        }
 
        String groupFriendRemark = entity.getGroupFriendRemark();
        if (groupFriendRemark != null) {
            stmt.bindString(23, groupFriendRemark);
        }
        // role (ordinal 23) is bound to parameter 24 without a null check.
        stmt.bindLong(24, entity.getRole());
 
        String owner_uid = entity.getOwner_uid();
        if (owner_uid != null) {
            stmt.bindString(25, owner_uid);
        }
 
        String nearbyNoticeMid = entity.getNearbyNoticeMid();
        if (nearbyNoticeMid != null) {
            stmt.bindString(26, nearbyNoticeMid);
        }
 
        String managerId = entity.getManagerId();
        if (managerId != null) {
            // managerId (ordinal 26) fills the last parameter.
            stmt.bindString(27, managerId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupDetailsBean entity) {
        // Same bind order and null rules as the DatabaseStatement version, but for Android's
        // SQLiteStatement. Edits must be made in both so that both paths store identical rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }
 
        String groupname = entity.getGroupname();
        if (groupname != null) {
            stmt.bindString(3, groupname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(6, state);
        }
        stmt.bindLong(7, entity.getTimestamp());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        String groupnotice = entity.getGroupnotice();
        if (groupnotice != null) {
            stmt.bindString(9, groupnotice);
        }
 
        String gaccount = entity.getGaccount();
        if (gaccount != null) {
            stmt.bindString(10, gaccount);
        }
 
        String qrcode = entity.getQrcode();
        if (qrcode != null) {
            stmt.bindString(11, qrcode);
        }
 
        String add_friend = entity.getAdd_friend();
        if (add_friend != null) {
            stmt.bindString(12, add_friend);
        }
        stmt.bindLong(13, entity.getIs_top());
        stmt.bindLong(14, entity.getAgree_join());
        stmt.bindLong(15, entity.getIs_disturb());
 
        String gacount = entity.getGacount();
        if (gacount != null) {
            stmt.bindString(16, gacount);
        }
        // Same 1-or-0 encoding of is_owner as in the other form.
        stmt.bindLong(17, entity.getIs_owner() ? 1L: 0L);
        stmt.bindLong(18, entity.getForbid_talk());
 
        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(19, user_remark);
        }
        stmt.bindLong(20, entity.getTotal());
 
        String groupMemberName = entity.getGroupMemberName();
        if (groupMemberName != null) {
            stmt.bindString(21, groupMemberName);
        }
 
        String groupMemberRemark = entity.getGroupMemberRemark();
        if (groupMemberRemark != null) {
            stmt.bindString(22, groupMemberRemark);
        }
 
        String groupFriendRemark = entity.getGroupFriendRemark();
        if (groupFriendRemark != null) {
            stmt.bindString(23, groupFriendRemark);
        }
        stmt.bindLong(24, entity.getRole());
 
        String owner_uid = entity.getOwner_uid();
        if (owner_uid != null) {
            stmt.bindString(25, owner_uid);
        }
 
        String nearbyNoticeMid = entity.getNearbyNoticeMid();
        if (nearbyNoticeMid != null) {
            stmt.bindString(26, nearbyNoticeMid);
        }
 
        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(27, managerId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key; otherwise the stored rowid is returned.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupDetailsBean readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position to the all-args constructor, so their order must match
        // the column order. Swapping two String columns, such as remark and groupnotice, would
        // still compile but load each value into the other field. With offset 0, owner_uid comes
        // from column 24 and managerId from column 26.
        GroupDetailsBean entity = new GroupDetailsBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // state
            cursor.getInt(offset + 6), // timestamp
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // groupnotice
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // gaccount
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // qrcode
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // add_friend
            cursor.getInt(offset + 12), // is_top
            cursor.getInt(offset + 13), // agree_join
            cursor.getInt(offset + 14), // is_disturb
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // gacount
            cursor.getShort(offset + 16) != 0, // is_owner
            cursor.getInt(offset + 17), // forbid_talk
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // user_remark
            cursor.getInt(offset + 19), // total
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // groupMemberName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // groupMemberRemark
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // groupFriendRemark
            cursor.getInt(offset + 23), // role
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // owner_uid
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // nearbyNoticeMid
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // managerId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupDetailsBean entity, int offset) {
        // Overwrites every field of the given instance from the row at offset, using the same
        // column mapping as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read directly with getInt, with no null check, because TIMESTAMP is NOT NULL.
        entity.setTimestamp(cursor.getInt(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroupnotice(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGaccount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setQrcode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAdd_friend(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // The three int flags are read back unchanged, so any value stored by bindValues returns
        // as the same int.
        entity.setIs_top(cursor.getInt(offset + 12));
        entity.setAgree_join(cursor.getInt(offset + 13));
        entity.setIs_disturb(cursor.getInt(offset + 14));
        entity.setGacount(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // getShort(...) != 0 turns the stored 1 or 0 back into true or false; any non-zero value
        // reads as true.
        entity.setIs_owner(cursor.getShort(offset + 16) != 0);
        entity.setForbid_talk(cursor.getInt(offset + 17));
        entity.setUser_remark(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // total is read with getInt, which matches the int the entity holds.
        entity.setTotal(cursor.getInt(offset + 19));
        entity.setGroupMemberName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setGroupMemberRemark(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setGroupFriendRemark(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRole(cursor.getInt(offset + 23));
        entity.setOwner_uid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setNearbyNoticeMid(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // managerId is the last column, at offset + 26.
        entity.setManagerId(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }

    @Override
    protected final Long updateKeyAfterInsert(GroupDetailsBean entity, long rowId) {
        // Stores SQLite's rowid as the entity's id and returns it as the key, so the caller's
        // object carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupDetailsBean entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupDetailsBean entity) {
        // False for a bean whose id has not been set and that has not yet been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
