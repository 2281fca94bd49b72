/*
 * Holds one unit of work over the chat database. For each of the thirteen tables it copies the
 * master's shared DaoConfig, gives the copy an identity scope of the requested type, builds the
 * DAO on that copy and registers the DAO under its entity class. Construction runs in that order
 * because each DAO needs its finished config and this session, and registration needs the DAO.
 * Entities loaded through the DAOs of one session share that session's caches, while separate
 * sessions keep separate caches over the same database.
 */
package chat.database;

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
import com.jalroLia.serveros.db.ChatRelationTable;
import com.jalroLia.serveros.db.CollectionMsgBean;
import com.jalroLia.serveros.db.EmojiCachedBean;
import com.jalroLia.serveros.db.GroupDetailsBean;
import com.jalroLia.serveros.db.GroupMemberTable;
import com.jalroLia.serveros.db.GroupUserTable;
import com.jalroLia.serveros.db.RecentChatListTable;
import com.jalroLia.serveros.db.UserTable;
import com.jalroLia.serveros.entity.BlackListBean;
import com.jalroLia.serveros.entity.label.LabelList;
import com.jalroLia.serveros.entity.msg.MsgBean;
import com.jalroLia.serveros.entity.socket.SocketEventBean;
import com.jalroLia.serveros.entity.user.BaseUserBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class ChatDaoSession extends AbstractDaoSession {

    /**
     * These are per-session config copies, each carrying this session's identity scope, so they
     * are not shared with other sessions even though the master's originals are.
     */
    public final DaoConfig chatRelationConfig;
    public final DaoConfig collectionMsgConfig;
    public final DaoConfig emojiCachedConfig;
    public final DaoConfig groupDetailsConfig;
    public final DaoConfig groupMemberConfig;
    public final DaoConfig groupUserConfig;
    public final DaoConfig recentChatListConfig;
    public final DaoConfig userTableConfig;
    public final DaoConfig blackListConfig;
    public final DaoConfig labelListConfig;
    public final DaoConfig msgConfig;
    public final DaoConfig socketEventConfig;
    public final DaoConfig baseUserConfig;

    /**
     * Each DAO is created once in the constructor and is reachable for as long as this session
     * lives.
     */
    public final ChatRelationTableDao chatRelationTableDao;
    public final CollectionMsgBeanDao collectionMsgBeanDao;
    public final EmojiCachedBeanDao emojiCachedBeanDao;
    public final GroupDetailsBeanDao groupDetailsBeanDao;
    /**
     * Unlike the other DAOs, this one has no getter below, so callers read the field directly.
     */
    public final GroupMemberTableDao groupMemberTableDao;
    public final GroupUserTableDao groupUserTableDao;
    public final RecentChatListTableDao recentChatListTableDao;
    public final UserTableDao userTableDao;
    public final BlackListBeanDao blackListBeanDao;
    public final LabelListDao labelListDao;
    public final MsgBeanDao msgBeanDao;
    public final SocketEventBeanDao socketEventBeanDao;
    public final BaseUserBeanDao baseUserBeanDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below, as filled by ChatDaoMaster's
     * registerDaoClass calls. A missing key returns null, and the clone call on it throws
     * NullPointerException.
     */
    public ChatDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the identity scope on this session's copy and
        // leaves the master's map entry untouched for the next session to clone again.
        chatRelationConfig = daoConfigMap.get(ChatRelationTableDao.class).clone();
        // With IdentityScopeType.Session the config caches entities by key, so repeated loads
        // return one object. With None no cache is kept, and each load builds a new object.
        chatRelationConfig.initIdentityScope(type);

        collectionMsgConfig = daoConfigMap.get(CollectionMsgBeanDao.class).clone();
        collectionMsgConfig.initIdentityScope(type);

        emojiCachedConfig = daoConfigMap.get(EmojiCachedBeanDao.class).clone();
        emojiCachedConfig.initIdentityScope(type);

        groupDetailsConfig = daoConfigMap.get(GroupDetailsBeanDao.class).clone();
        groupDetailsConfig.initIdentityScope(type);

        groupMemberConfig = daoConfigMap.get(GroupMemberTableDao.class).clone();
        groupMemberConfig.initIdentityScope(type);

        groupUserConfig = daoConfigMap.get(GroupUserTableDao.class).clone();
        groupUserConfig.initIdentityScope(type);

        recentChatListConfig = daoConfigMap.get(RecentChatListTableDao.class).clone();
        recentChatListConfig.initIdentityScope(type);

        userTableConfig = daoConfigMap.get(UserTableDao.class).clone();
        userTableConfig.initIdentityScope(type);

        blackListConfig = daoConfigMap.get(BlackListBeanDao.class).clone();
        blackListConfig.initIdentityScope(type);

        labelListConfig = daoConfigMap.get(LabelListDao.class).clone();
        labelListConfig.initIdentityScope(type);

        msgConfig = daoConfigMap.get(MsgBeanDao.class).clone();
        msgConfig.initIdentityScope(type);

        socketEventConfig = daoConfigMap.get(SocketEventBeanDao.class).clone();
        socketEventConfig.initIdentityScope(type);

        baseUserConfig = daoConfigMap.get(BaseUserBeanDao.class).clone();
        baseUserConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready, and passing this lets each DAO reach
        // the session it belongs to.
        chatRelationTableDao = new ChatRelationTableDao(chatRelationConfig, this);
        collectionMsgBeanDao = new CollectionMsgBeanDao(collectionMsgConfig, this);
        emojiCachedBeanDao = new EmojiCachedBeanDao(emojiCachedConfig, this);
        groupDetailsBeanDao = new GroupDetailsBeanDao(groupDetailsConfig, this);
        groupMemberTableDao = new GroupMemberTableDao(groupMemberConfig, this);
        groupUserTableDao = new GroupUserTableDao(groupUserConfig, this);
        recentChatListTableDao = new RecentChatListTableDao(recentChatListConfig, this);
        userTableDao = new UserTableDao(userTableConfig, this);
        blackListBeanDao = new BlackListBeanDao(blackListConfig, this);
        labelListDao = new LabelListDao(labelListConfig, this);
        msgBeanDao = new MsgBeanDao(msgConfig, this);
        socketEventBeanDao = new SocketEventBeanDao(socketEventConfig, this);
        baseUserBeanDao = new BaseUserBeanDao(baseUserConfig, this);

        // Maps each entity class to its DAO so that the generic AbstractDaoSession methods, such
        // as insert or load given an entity or class, find the right DAO. An entity class not
        // listed here has no DAO in this session.
        registerDao(ChatRelationTable.class, chatRelationTableDao);
        registerDao(CollectionMsgBean.class, collectionMsgBeanDao);
        registerDao(EmojiCachedBean.class, emojiCachedBeanDao);
        registerDao(GroupDetailsBean.class, groupDetailsBeanDao);
        registerDao(GroupMemberTable.class, groupMemberTableDao);
        registerDao(GroupUserTable.class, groupUserTableDao);
        registerDao(RecentChatListTable.class, recentChatListTableDao);
        registerDao(UserTable.class, userTableDao);
        registerDao(BlackListBean.class, blackListBeanDao);
        registerDao(LabelList.class, labelListDao);
        registerDao(MsgBean.class, msgBeanDao);
        registerDao(SocketEventBean.class, socketEventBeanDao);
        registerDao(BaseUserBean.class, baseUserBeanDao);
    }
    
    /**
     * The getters return the same instances as the public fields; no DAO is created on demand.
     */
    public ChatRelationTableDao getChatRelationTableDao() {
        return chatRelationTableDao;
    }

    public CollectionMsgBeanDao getCollectionMsgBeanDao() {
        return collectionMsgBeanDao;
    }

    public EmojiCachedBeanDao getEmojiCachedBeanDao() {
        return emojiCachedBeanDao;
    }

    public GroupDetailsBeanDao getGroupDetailsBeanDao() {
        return groupDetailsBeanDao;
    }

    public GroupUserTableDao getGroupUserTableDao() {
        return groupUserTableDao;
    }

    public RecentChatListTableDao getRecentChatListTableDao() {
        return recentChatListTableDao;
    }

    public UserTableDao getUserTableDao() {
        return userTableDao;
    }

    public BlackListBeanDao getBlackListBeanDao() {
        return blackListBeanDao;
    }

    public LabelListDao getLabelListDao() {
        return labelListDao;
    }

    public MsgBeanDao getMsgBeanDao() {
        return msgBeanDao;
    }

    public SocketEventBeanDao getSocketEventBeanDao() {
        return socketEventBeanDao;
    }

    public BaseUserBeanDao getBaseUserBeanDao() {
        return baseUserBeanDao;
    }
}
