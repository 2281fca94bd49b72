/*
 * Declares the chat database schema at version 7 for greenDAO. Static helpers create or drop the
 * thirteen tables, an open helper builds them on first open, and the master registers the same
 * thirteen DAO classes so that sessions can be made from it. A caller gets a Database, either from
 * an open helper or by wrapping a raw SQLiteDatabase, passes it to ChatDaoMaster, and then calls
 * newSession to get DAOs whose configs are cloned from the master's shared config map. The table
 * lists, the registration list and ChatDaoSession's constructor must all name the same DAO
 * classes.
 */
package chat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.greendao.gen.BaseUserBeanDao;
import com.greendao.gen.BlackListBeanDao;
import com.greendao.gen.ChatRelationTableDao;
import com.greendao.gen.CollectionMsgBeanDao;
import com.greendao.gen.EmojiCachedBeanDao;
import com.greendao.gen.GroupDetailsBeanDao;
import com.greendao.gen.GroupMemberTableDao;
import com.greendao.gen.GroupUserTableDao;
import com.greendao.gen.LabelListDao;
import com.greendao.gen.MsgBeanDao;
import com.greendao.gen.RecentChatListTableDao;
import com.greendao.gen.SocketEventBeanDao;
import com.greendao.gen.UserTableDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 7): knows all DAOs.
 */
public class ChatDaoMaster extends AbstractDaoMaster {
    /**
     * This value goes both to the open helper, which compares it with the version stored in the
     * database file, and to the master. Raising it is what makes the platform treat an existing
     * database as needing an upgrade.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes its create statement fail, and
        // the tables earlier in this list stay created.
        ChatRelationTableDao.createTable(db, ifNotExists);
        CollectionMsgBeanDao.createTable(db, ifNotExists);
        EmojiCachedBeanDao.createTable(db, ifNotExists);
        GroupDetailsBeanDao.createTable(db, ifNotExists);
        GroupMemberTableDao.createTable(db, ifNotExists);
        GroupUserTableDao.createTable(db, ifNotExists);
        RecentChatListTableDao.createTable(db, ifNotExists);
        UserTableDao.createTable(db, ifNotExists);
        BlackListBeanDao.createTable(db, ifNotExists);
        LabelListDao.createTable(db, ifNotExists);
        MsgBeanDao.createTable(db, ifNotExists);
        SocketEventBeanDao.createTable(db, ifNotExists);
        BaseUserBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, an absent table makes its drop statement fail partway, and the
        // tables earlier in this list stay dropped.
        ChatRelationTableDao.dropTable(db, ifExists);
        CollectionMsgBeanDao.dropTable(db, ifExists);
        EmojiCachedBeanDao.dropTable(db, ifExists);
        GroupDetailsBeanDao.dropTable(db, ifExists);
        GroupMemberTableDao.dropTable(db, ifExists);
        GroupUserTableDao.dropTable(db, ifExists);
        RecentChatListTableDao.dropTable(db, ifExists);
        UserTableDao.dropTable(db, ifExists);
        BlackListBeanDao.dropTable(db, ifExists);
        LabelListDao.dropTable(db, ifExists);
        MsgBeanDao.dropTable(db, ifExists);
        SocketEventBeanDao.dropTable(db, ifExists);
        BaseUserBeanDao.dropTable(db, ifExists);
    }
    
    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {
        public BaseOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is passed because onCreate runs only for a database file that has no schema
            // yet, so every table is expected to be absent.
            createAllTables(db, false);
        }
    }
    
    /**
     * Adds nothing to BaseOpenHelper: it opens the named database at SCHEMA_VERSION and creates
     * the tables on first use.
     */
    public static class DevOpenHelper extends BaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

    }
    
    public ChatDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * Each registerDaoClass call stores a DaoConfig for that DAO in daoConfigMap. ChatDaoSession
     * looks these up by class, so a DAO left out here makes session construction fail on a null
     * lookup.
     */
    public ChatDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChatRelationTableDao.class);
        registerDaoClass(CollectionMsgBeanDao.class);
        registerDaoClass(EmojiCachedBeanDao.class);
        registerDaoClass(GroupDetailsBeanDao.class);
        registerDaoClass(GroupMemberTableDao.class);
        registerDaoClass(GroupUserTableDao.class);
        registerDaoClass(RecentChatListTableDao.class);
        registerDaoClass(UserTableDao.class);
        registerDaoClass(BlackListBeanDao.class);
        registerDaoClass(LabelListDao.class);
        registerDaoClass(MsgBeanDao.class);
        registerDaoClass(SocketEventBeanDao.class);
        registerDaoClass(BaseUserBeanDao.class);
    }
    
    @Override
    public ChatDaoSession newSession() {
        // Defaults to session identity scope, so within one session, loading the same row twice
        // yields the same entity object.
        return new ChatDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public ChatDaoSession newSession(IdentityScopeType type) {
        return new ChatDaoSession(db, type, daoConfigMap);
    }
    
}
