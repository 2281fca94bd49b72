/*
 * Wraps one per-user greenDAO SQLite store behind a process-wide singleton. The companion's
 * getOrCreate builds the instance, and its init opens the database file named after the cached
 * user's uid and creates one DAO per table. Callers read and write messages, recent-chat rows,
 * users, groups, collections, labels, emojis, blacklist and socket events through nullable DAO
 * fields, so after release most calls do nothing or return null. An in-memory userCache of
 * UserTable rows backs name and remark lookups. Recent-chat rows are derived from messages, and
 * changes to them are posted on the default EventBus.
 */
package com.jalroLia.serveros.db

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.greendao.gen.BaseUserBeanDao
import com.greendao.gen.BlackListBeanDao
import com.greendao.gen.ChatRelationTableDao
import com.greendao.gen.CollectionMsgBeanDao
import com.greendao.gen.EmojiCachedBeanDao
import com.greendao.gen.GroupDetailsBeanDao
import com.greendao.gen.GroupUserTableDao
import com.greendao.gen.LabelListDao
import com.greendao.gen.MsgBeanDao
import com.greendao.gen.RecentChatListTableDao
import com.greendao.gen.SocketEventBeanDao
import com.greendao.gen.UserTableDao
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.BlackListBean
import com.jalroLia.serveros.entity.label.LabelList
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.entity.socket.SocketEventBean
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.module.chat.containsId
import com.jalroLia.serveros.module.chat.deleteMessage
import app.base.frag.AppConfig
import app.db.UserOpenHelper
import app.event.RecentChatHolder
import app.event.SocketMessageEvent
import app.util.CacheHelper
import app.util.LogUtils as LogHelper
import app.util.LogUtils
import app.util.PrefsUtil
import chat.database.ChatDaoMaster
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.query.QueryBuilder
import org.greenrobot.greendao.rx.RxQuery
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from the companion. Construction opens the
 * store at once through init and initDb.
 */
class DbDao private constructor(context: Context) {
    /**
     * Holds whatever context getOrCreate passed, which is the application context or AppConfig's.
     * initDb and clearChatByDuration read the cache and preferences through it.
     */
    private val mContext: Context = context
    /**
     * Set by initDb and cleared by release. updateUser and insertMsgsTx check database.isOpen
     * before writing.
     */
    private var dbHelper: ChatDaoMaster.BaseOpenHelper? = null
    private var database: SQLiteDatabase? = null


    /**
     * Each DAO is created by initDb over the same open database. release nulls each of them except
     * groupUserDao, and callers' ?. chains then skip the work.
     */
    private var userTableDao: UserTableDao? = null
    private var recentChatDao: RecentChatListTableDao? = null
    private var msgDao: MsgBeanDao? = null
    private var chatRelationDao: ChatRelationTableDao? = null
    private var groupDetailsDao: GroupDetailsBeanDao? = null
    private var collectionMsgDao: CollectionMsgBeanDao? = null
    private var groupUserDao: GroupUserTableDao? = null
    private var emojiCachedDao: EmojiCachedBeanDao? = null
    private var socketEventDao: SocketEventBeanDao? = null
    private var baseUserDao: BaseUserBeanDao? = null
    private var labelListDao: LabelListDao? = null
    private var blackListDao: BlackListBeanDao? = null
    /**
     * Holds a copy of the user table, loaded in initDb and in insertUsers when empty.
     * getUserTableByUid and getRemarkName read only this list, so a uid missing from it gives null
     * even when the table holds the row. The `?.plus` appends in saveUser and updateUser leave a
     * null list null.
     */
    private var userCache:List<UserTable>? = null

    /**
     * Opening happens during construction, so getOrCreate returns either a ready store or one
     * whose DAOs stayed null because initDb failed or found no user.
     */
    init {
        initDb()
    }

    companion object {

        /**
         * The single live store. release on any instance sets it back to null, so the next
         * getOrCreate opens a new one for whichever user is cached then.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: DbDao? = null

        /**
         * 初始化中标志,防止重复创建实例
         */
        @Volatile
        private var initializing = false

        /**
         * Sets isRead to false on every already-read message of conversation key and writes them
         * back in one transaction. Any failure, including a null DAO, is swallowed.
         * markMsgsUnreadAsync runs it on a background thread.
         */
        private fun markMsgsUnread(dbDao: DbDao, key:String) {
            try {
                val data = dbDao.msgDao!!.queryBuilder()
                        .where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.IsRead.eq(true))
                        .list()
                data?.forEach {
                    it.isRead = false
                }
                dbDao.msgDao!!.updateInTx(data)
            } catch (e:Exception) {

            }
        }

        /**
         * Group messages are stored under the key "group" + gid, so key here is the bare gid.
         * Every message from this sender in the group gets from_name_remark overwritten, with no
         * comparison first.
         */
        private fun updateGroupNickname(dbDao: DbDao, key :String, from:String, nickNick:String){
            try {
                val data = dbDao.msgDao!!.queryBuilder()
                        .where(MsgBeanDao.Properties.Key.eq("group"+key), MsgBeanDao.Properties.From.eq(from))
                        .list()
                data?.forEach { it ->
                    it.from_name_remark = nickNick
                }
                dbDao.msgDao!!.updateInTx(data)
            } catch (e:Exception) {
            }
        }

        /**
         * Only the oldest message of the sender in the group is compared. If it already carries
         * remark, the batch is skipped; otherwise all of the sender's messages there take the new
         * value. A null remark is compared and written like any other value.
         */
        private fun updateFromNameRemark(dbDao: DbDao, key:String, from:String, remark:String?) {
            try {
                val tableList  = dbDao.msgDao!!.queryBuilder()
                        .where(MsgBeanDao.Properties.Key.eq("group"+key), MsgBeanDao.Properties.From.eq(from))
                        .orderAsc(MsgBeanDao.Properties.Timestamp)
                        .list()

                if(tableList!!.size > 0) {
                    if(tableList[0].from_name_remark != remark) {
                        tableList.forEach { it->
                            it.from_name_remark = remark
                        }
                        dbDao.msgDao!!.updateInTx(tableList)
                    }
                }


            } catch (e:Exception) {
            }
        }

        /**
         * Rewrites avatar and display name on every message from uid, in any conversation.
         * nickname becomes the remark when one is set, otherwise the name. from_name is changed
         * only when there is no remark. Example: remark "Boss" with name "Li" sets nickname to
         * "Boss" and leaves from_name as it was.
         */
        private fun updateUserInMsgs(dbDao: DbDao, uid:String, table: UserTable) {
            try {
                // Skips the query when release has already closed the database this instance
                // opened.
                if (dbDao.database!!.isOpen) {
                    val list = dbDao.msgDao!!.queryBuilder()
                            .where(MsgBeanDao.Properties.From.eq(uid))
                            .list()
                    list?.forEach {
                        it.avatar = table.avatar
                        it.nickname = if (!table.remark.isNullOrEmpty()) table.remark else table.name
                        if (table.remark.isNullOrEmpty())
                            it.from_name = table.name
                    }
                    dbDao.msgDao!!.updateInTx(list)
                }
            } catch (e:Exception) {

            }
        }

        /**
         * 关闭数据库
         */
        fun release() {
            // Closes the current instance if there is one. A later getOrCreate then opens a fresh
            // store.
            instance?.release()
        }


        /**
         * 创建数据库实例
         */
        @Synchronized
        fun getOrCreate(context: Context?):DbDao {
            // initializing stops a second construction while one is running. A caller arriving in
            // that window waits on the lock until the instance is stored.
            if (instance == null && !initializing) {
                // Set before the constructor runs. initDb clears it again at its end on both its
                // branches.
                initializing = true
                // A null context falls back to AppConfig's app context. Otherwise the application
                // context is kept, so the singleton does not hold an Activity.
                instance = if (context == null) DbDao(AppConfig.getAppContext()) else DbDao(context.applicationContext)
            }
            return instance!!
        }

        /** Callers reach the companion as DbDao.factory and getOrCreate as getInstance. */
        val factory get() = this

        /**
         * The default null context is resolved by getOrCreate through AppConfig.
         */
        fun getInstance(context: Context? = null): DbDao = getOrCreate(context)

        /** getOrCreate under the names App start and login use. */
        fun init(context: Context?) = getOrCreate(context)

        /** After a login: the store opened before it (no user yet) is closed, and the user's own is opened. */
        fun setup(context: Context?): DbDao { release(); return getOrCreate(context) }

        /** The recent-chat DAO of a store (null while it is closed); given a Context, the store itself. */
        fun getRecentChatDao(dbDao: DbDao) = dbDao.recentChatDao

        fun getRecentChatDao(context: Context?) = getOrCreate(context)
    }




    /**
     * Deletes all rows of the given table with a single DELETE statement. Entities already loaded
     * are not detached from the DAO's identity scope. A null DAO makes this a no-op.
     */
    private fun deleteAll(dao:AbstractDao<*, *>?) {
        dao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 删除一个最近会话
     */
    fun deleteRecentChat(listId:String) {
        // Removes only the recent-list row. Messages stored under the same key stay.
        recentChatDao?.queryBuilder()
                ?.where(RecentChatListTableDao.Properties.ListId.eq(listId))
                ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 储存或者替换群用户
     */
    fun replaceGroupUsers(key:String,user: List<GroupUserTable>): Unit {
        // gidUid is built as key + "_" + uid, for example "g1_u9". insertOrReplace then keeps one
        // row per member, and the stale-member check below uses the same form.
        user.forEach {
            it.gidUid = "$key" + "_" + it.uid
            it.key = key
            try {
                // The remark comes from userCache only. It is copied only when it is non-empty and
                // differs from the group nickname.
                val remark = getRemarkName(it.uid)
                if(!remark.isNullOrEmpty() && it.nickname != remark)
                    it.remark = remark
            } catch (e:Exception) {

            }
        }
        groupUserDao?.insertOrReplaceInTx(user)

        //查询是否有删除的群成员
        val dbUsers = searchGroupUsers(key,"")
        dbUsers?.let {
            val gidUidList = dbUsers.map { "$key" + "_" + it.uid }
            val gidUidRequiredlList = user.map { it.gidUid }

            // Members stored locally but absent from the incoming list are deleted one by one.
            // Example: stored g1_a, g1_b, g1_c with incoming a and c gives minus = [g1_b].
            val minus = gidUidList.minus(gidUidRequiredlList.toSet())

            minus.forEach{
                deleteGroupUser(key, it)
            }
        }

    }
    /**
     * 清空所有表
     */
    fun clearAllTables() {
        // Each table is emptied by its own statement, not in one transaction. An exception keeps
        // the tables already emptied, skips the remaining ones and also skips release.
        try {
            deleteAll(userTableDao)
            deleteAll(recentChatDao)
            deleteAll(msgDao)
            deleteAll(chatRelationDao)
            deleteAll(groupDetailsDao)
            deleteAll(collectionMsgDao)
            deleteAll(baseUserDao)
            deleteAll(emojiCachedDao)
            deleteAll(socketEventDao)
            deleteAll(labelListDao)
            deleteAll(blackListDao)
            release()
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes the labels whose label_id is missing from the incoming list, then upserts the list,
     * so the table ends up equal to it. runCatching discards any failure.
     */
    fun replaceLabels(list: List<LabelList>) {
        runCatching {
            labelListDao?.queryBuilder()?.where(LabelListDao.Properties.Label_id.notIn(list.map { it.label_id }))
                ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            labelListDao?.insertOrReplaceInTx(list)
        }
    }

    /**
     * 查询所有黑名单用户ID
     */
    fun getBlacklistUids(): List<String>? {
        // Reads only the uid column of "blacklistTable" through a raw cursor instead of loading
        // BlackListBean entities. Null uids are skipped, and cursor.use closes the cursor. null
        // means the store is closed or the query threw; an empty list means the table has no rows.
        try {
            val db = database ?: return null
            val cursor = db.query(
                    "blacklistTable", arrayOf(BlackListBeanDao.Properties.Uid.columnName),
                    null, null, null, null, null
            ) ?: return null

            return cursor.use {
                val list = mutableListOf<String>()
                while (it.moveToNext()) {
                    if (!it.isNull(0)) {
                        list.add(it.getString(0))
                    }
                }
                list
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * 同步会话列表
     */
    fun insertRecent(id :String, msg:RecentChatListTable, needUnreadCount:Boolean = false) {
        // Upserts the recent row for id. Copying the stored rowId makes insertOrReplace overwrite
        // the existing row instead of adding a second row for the same listId.
        try {
            val dbRecent = getRecent(id)
            msg.rowId = dbRecent?.rowId
            msg.listId = id

            // With needUnreadCount, a stored row keeps its unread count. Its preview is rebuilt
            // from the newest stored message, the first of queryMsgs page 0. With no messages the
            // preview becomes empty text. A new row starts at zero unread.
            if(needUnreadCount) {
                if(dbRecent != null) {
                    msg.unread_count = dbRecent.unread_count
                    val msgList = queryMsgs(id, 0)
                    val dbMsg: MsgBean? = msgList?.firstOrNull()
                    if(dbMsg == null) {
                        msg.content = ""
                        msg.content_type = "txt"
                    } else {
                        msg.content = dbMsg.content
                        msg.content_type = dbMsg.content_type
                        msg.timestamp = dbMsg.timestamp
                        msg.mid = dbMsg.mid
                        msg.sub_type = dbMsg.sub_type
                    }

                } else {
                    msg.unread_count = 0
                    msg.content = ""
                }
            }
            // updateTime is the sort key of getRecentChats and follows the message timestamp,
            // which is in seconds.
            msg.updateTime = msg.timestamp.toLong()
            // Friend rows get their online state from the base-user table, except when an existing
            // row's unread state is being preserved.
            if(msg.type == "friend" && (!needUnreadCount || dbRecent == null)) {
                msg.isOnline = isOnline(msg.id)
            }
            recentChatDao?.insertOrReplace(msg)
        }
        catch (e:Exception) {
            LogUtils.saveLog("database: insertRecent() ${e.message}", System.currentTimeMillis())
        }
    }

    fun getBlackList(): List<BlackListBean>? {
        return try {
            blackListDao?.queryBuilder()?.list()
        } catch (e:Exception) {
            null
        }
    }


    /**
     * 查询指定ID的表情
     */
    fun getEmojiById(id:Int): EmojiCachedBean? =
            emojiCachedDao?.queryBuilder()?.where(EmojiCachedBeanDao.Properties.Id.eq(id))?.list()?.singleOrNull()

    /**
     * 用户设置信息
     */
    fun updateChatRelation(from:String, top:Int, mute:Int, topTime:Long) {
        // An existing relation keyed by from keeps its other fields and gets new mute, top and
        // topTime values. Without one, a new row holding just these values is inserted.
        try {
            val relation = getChatRelation(from)
            if(relation !=null ) {
                relation.isDisturb = mute
                relation.isTop = top
                relation.topTime = topTime
                chatRelationDao?.update(relation)
            } else {
                if(chatRelationDao != null) {
                    val tr = ChatRelationTable()
                    tr.from = from
                    tr.isTop = top
                    tr.isDisturb = mute
                    tr.topTime = topTime
                    chatRelationDao!!.insertOrReplace(tr)
                }
            }
        } catch (e:java.lang.Exception) {

        }

    }

    /**
     * 获取全部表情列表
     */
    fun getEmojis(): List<EmojiCachedBean>? = emojiCachedDao?.queryBuilder()?.orderDesc(EmojiCachedBeanDao.Properties.Id)?.list()

    /**
     * A plain batch insert is tried first. If it throws, for example on a key already present, the
     * same list is upserted instead. An exception from that fallback is not caught here.
     */
    fun insertSocketEvents(list: List<SocketEventBean>) {
        try {
            socketEventDao?.insertInTx(list)
        } catch (e:Exception) {
            socketEventDao?.insertOrReplaceInTx(list)
        }
    }

    /**
     * 获取全部数据库用户缓存
     */
    fun getBaseUsers(): List<BaseUserBean>? =
            baseUserDao?.queryBuilder()?.list()
    /**
     * 批量插入或替换消息
     */
    fun insertMsgs(list: List<MsgBean>?) {
        // A null or empty list is skipped. Otherwise the list is upserted in one transaction.
        // Unlike insertMsg, this does not set key or isVoicePlay and does not touch sender names.
        try {
            if(list != null && list.isNotEmpty()) {
                msgDao?.insertOrReplaceInTx(list)
            }
        } catch (e:Exception) {
        }
    }

    /**
     * 获取群信息表全部记录
     */
    fun getGroupDetails(): List<GroupDetailsBean>? {
        return try {
            groupDetailsDao?.queryBuilder()?.list()
        } catch (e:Exception) {
            null
        }

    }

    /**
     * 插入一条聊天记录到本地数据库
     */
    fun insertMsg(key:String, msgData: MsgBean, isOffline:Boolean = false): Long? {
        // Returns the new row id. It returns null when the message is skipped as a duplicate, when
        // the store is closed, or when the insert throws.
        try {
            // 需要检查时,数据库中已存在该消息则不插入
            if (isOffline) {
                // Offline delivery can repeat messages already stored, so a match on mid returns
                // null without writing anything.
                val existingMsg = getMsgByMid(msgData.mid)
                if (existingMsg != null) {
                    return null
                }
            }
            
            // Ordinary group messages, meaning anything other than notices, refresh the sender's
            // remark across earlier messages in the group on a background thread. msgData.to is
            // passed as the gid.
            if (msgData.type == "group" && msgData.content_type != "notice" && msgData.sub_type != "notice" &&
                msgData.content_type != "group_notice" ) {
                updateGroupMsgsNickname(msgData.from, msgData.to, msgData.from_name_remark)
            }

            msgData.key = key
            // isVoicePlay is reset on every insert. Upserting a stored voice message therefore
            // marks it unplayed again.
            msgData.isVoicePlay = false

            return msgDao?.insertOrReplace(msgData)
        } catch (e: Exception) {
            LogUtils.saveLog("DbDao insert msg error ${e.message}", System.currentTimeMillis())
        }
        return null
    }

    /**
     * 获取群聊会话
     */
    fun getGroupRecents(): List<RecentChatListTable>? {
        return try {
            // Matches any listId that contains "group" anywhere, using LIKE.
            recentChatDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.ListId.like("%group%"))?.list()

        } catch (e:Exception) {
            null
        }
    }

    /**
     * 获取全部会话信息
     */
    fun getRecentChats(isService : Boolean?): List<RecentChatListTable>? {
        // A null isService returns every row, true keeps only role 5, and false keeps the other
        // roles. Under SQL comparison a NULL role fails both filters. Rows come newest updateTime
        // first.
        return try {
            var query = recentChatDao?.queryBuilder()
            isService?.let {
                query = if(isService)
                    query?.where(RecentChatListTableDao.Properties.Role.eq(5))
                else
                    query?.where(RecentChatListTableDao.Properties.Role.notEq(5))
            }
            query?.orderDesc(RecentChatListTableDao.Properties.UpdateTime)?.list()
        } catch (e:Exception) {
            null
        }
    }

    /**
     * The collection key holds the collected message's mid, as addCollection sets it. limit(1)
     * returns the first match.
     */
    fun getCollectionByKey(id:String): CollectionMsgBean? = try {
        collectionMsgDao?.queryBuilder()
            ?.where(CollectionMsgBeanDao.Properties.Key.eq(id))
            ?.limit(1)?.list()?.firstOrNull()
    } catch (e:Exception) {
        null
    }

    /**
     * 获取全部信息表的信息
     */
    fun getChatRelations(): List<ChatRelationTable>? {
        return try {
            chatRelationDao?.queryBuilder()?.list()
        } catch (e: Exception) {
            null
        }
    }

    fun getBlackListBean(uid: String):BlackListBean? {
        return try {
            blackListDao?.queryBuilder()?.where(BlackListBeanDao.Properties.Uid.eq(uid))?.list()?.firstOrNull()
        } catch (e:Exception) {
            null
        }
    }

    /**
     * Returns the file messages of one conversation, newest first, with row id breaking timestamp
     * ties. The result is an RxQuery for the caller to run. A closed store makes msgDao!! throw,
     * and the result is then null.
     */
    fun getFileMsgsRx(key: String): RxQuery<MsgBean>? {
        return try {
            msgDao!!.queryBuilder().orderDesc(MsgBeanDao.Properties.Timestamp).orderDesc(MsgBeanDao.Properties.Id)
                    .where(MsgBeanDao.Properties.Key.eq(key),MsgBeanDao.Properties.Content_type.eq("file")).rx()
        } catch (e:Exception) {
            null
        }
    }


    /**
     * 取某个会话下的消息记录
     */
    fun queryMsgs(key:String, skip:Int? = null, fromId:Long? = null, limit:Int = 20): List<MsgBean>? {
        // Results come newest first by timestamp, then row id. fromId keeps only rows with a
        // smaller id. When skip is given, the page size is fixed at 20 and limit is ignored: skip
        // 2 reads rows 40 to 59. skip 0 gives the 20 newest messages, which insertRecent and
        // clearOldMsgs rely on.
        try {
            val query = msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)
            if (query != null) {
                fromId?.let{
                    query.where(MsgBeanDao.Properties.Id.lt(fromId))
                }

                skip?.let{
                    query.offset(skip * 20)?.limit(20)
                }?:let{
                    query.limit(limit)
                }
                return query.list()
            } else
                return null

        } catch (e: Exception) {
            return null
        }
    }

    /**
     * 搜索文字
     */
    fun searchTextRx(condition: String): RxQuery<MsgBean>? {
        // Returns text messages from every conversation whose content contains condition. A % or _
        // inside condition acts as a LIKE wildcard.
        return msgDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Content_type.eq("txt"), MsgBeanDao.Properties.Content.like("%$condition%"))?.rx()
    }

    /**
     * 通过Key获取全部信息
     */
    fun getMsgsByKey(key:String): List<MsgBean>? = msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.list()

    /**
     * 模糊搜索文字和频道ID
     */
    fun searchMsgsRx(condition: String): RxQuery<MsgBean>? =
            msgDao?.queryBuilder()?.let { query ->
                query.where(MsgBeanDao.Properties.Content_type.eq("txt"),
                        query.or(MsgBeanDao.Properties.Content.like("%$condition%"), MsgBeanDao.Properties.From_channel.eq(condition.lowercase())))?.rx()
            }




    /**
     * Builds a page query for key, newest first. With offsetTime there is no limit, and every row
     * whose id is at least offsetTime is returned; the value is compared with row ids. Otherwise
     * pages hold 50 rows: skip 3 gives offset 150, and no skip gives the first limit rows.
     * queryTimestamp together with fromId adds a strictly-older anchor: an earlier timestamp, or
     * the same timestamp with a smaller id.
     */
    fun queryMsgsPageRx(key:String, skip:Int? = null, fromId:Long? = null, limit:Int = 50 , offsetTime:Long? = null, queryTimestamp:Int? = null): RxQuery<MsgBean>?{
        try {
            var query: QueryBuilder<MsgBean>? = null
            query = msgDao?.queryBuilder()
                    ?.where(MsgBeanDao.Properties.Key.eq(key))
                query?.let{
                    if(offsetTime != null) {
                        it.where(MsgBeanDao.Properties.Id.ge(offsetTime))
                    }else {
                        it.limit(if(skip ==null) limit else 50)
                                    ?.offset(if(skip == null) 0 else skip * 50)
                    }
                    query = it.orderDesc(MsgBeanDao.Properties.Timestamp, MsgBeanDao.Properties.Id)
                  }

            val pageQuery = query
            // whereOr adds the OR group as one more condition, ANDed with the key filter above.
            if(queryTimestamp != null && fromId != null && pageQuery != null) {
                val property = MsgBeanDao.Properties.Timestamp
                pageQuery.whereOr(property.lt(queryTimestamp),
                        pageQuery.and(property.eq(queryTimestamp), MsgBeanDao.Properties.Id.lt(fromId)))
            }
            return pageQuery?.rx()
        } catch (e:Exception) {
            LogUtils.saveLog("DbDao 聊天记录获取异常 ${e.message}", System.currentTimeMillis())
            return null
        }
    }

    /**
     * Returns text messages of one conversation whose content contains condition, or whose
     * From_channel equals condition lowercased, newest first. null is returned only when the store
     * is closed.
     */
    fun searchMsgs(key: String, condition: String): List<MsgBean>? {
        val builder = msgDao?.queryBuilder() ?: return null
        val query = builder.where(MsgBeanDao.Properties.Key.eq(key),
                MsgBeanDao.Properties.Content_type.eq("txt"),
                builder.or(MsgBeanDao.Properties.Content.like("%$condition%"),
                        MsgBeanDao.Properties.From_channel.eq(condition.lowercase())))
        return query?.orderDesc(MsgBeanDao.Properties.Timestamp, MsgBeanDao.Properties.Id)?.list()
    }

    /**
     * 通过Mid获取信息内容
     */
    fun getMsgByMid(mid:String): MsgBean?  = try {
            // limit(1) returns the first matching row if more than one message shares the mid.
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.eq(mid))?.limit(1)?.list()?.firstOrNull()
    } catch (e:Exception) {
        null
    }

    /**
     * Returns images and videos in ascending timestamp and id order, the reverse of getFileMsgsRx.
     */
    fun getMediaMsgsRx(key :String): RxQuery<MsgBean>?  {
        return try {
            msgDao!!.queryBuilder()
                .orderAsc(MsgBeanDao.Properties.Timestamp)
                .orderAsc(MsgBeanDao.Properties.Id)
                .where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.Content_type.`in`("img", "video"))
                .rx()
        } catch (e:Exception) {
            null
        }
    }

    /**
     * 通过两个mid中任意一个获取信息内容
     */
    fun getMsgByMids(mid:String?, sendId: String?): MsgBean?  {
        // Nothing is queried when both ids are null. A null side becomes an empty string, so the
        // OR keeps two terms. Both values are matched against the Mid column.
        if (mid == null && sendId == null) return null
        return try {
            msgDao!!.queryBuilder().whereOr(MsgBeanDao.Properties.Mid.eq(mid ?: ""), MsgBeanDao.Properties.Mid.eq(sendId ?: "")).limit(1).list().firstOrNull()
        } catch (e:Exception) {
            null
        }

    }

    /**
     * 搜索收藏列表
     */
    fun searchCollections(msgType: String?, contentType: String?, skip:Int, keyword:String?): MutableList<CollectionMsgBean>?  {
        // Type filter: with both msgType and contentType, a row matches if either column equals
        // either value. With only msgType, it matches if either column equals it. With only
        // contentType, no type filter applies. A keyword must then appear in content, name or
        // fileName. Pages hold 20 rows by descending IdCo, so skip 1 reads rows 20 to 39.
        try {
            val query = collectionMsgDao!!.queryBuilder().orderDesc(CollectionMsgBeanDao.Properties.IdCo)
            if (!msgType.isNullOrEmpty() && !contentType.isNullOrEmpty()) {
                query.whereOr(CollectionMsgBeanDao.Properties.MsgType.eq(msgType), CollectionMsgBeanDao.Properties.Content_type.eq(msgType),
                        CollectionMsgBeanDao.Properties.MsgType.eq(contentType), CollectionMsgBeanDao.Properties.Content_type.eq(contentType))
            } else if (!msgType.isNullOrEmpty())   {
                query.whereOr(CollectionMsgBeanDao.Properties.MsgType.eq(msgType), CollectionMsgBeanDao.Properties.Content_type.eq(msgType))
            }

            if (!keyword.isNullOrEmpty()) {
                query.where(query.or(
                        CollectionMsgBeanDao.Properties.Content.like("%$keyword%"),
                        CollectionMsgBeanDao.Properties.Name.like("%$keyword%"),
                        CollectionMsgBeanDao.Properties.FileName.like("%$keyword%")))
            }
             return query.offset(skip * 20).limit(20).list()
        } catch (e:Exception) {
            return null
        }
    }


    /**
     * 模糊搜索用户昵称,备注 和频道ID
     */
    fun searchBaseUsers(condition:String): MutableList<BaseUserBean>? {
        // Matches nickname or remark containing condition, or from_channel equal to it in lower
        // case. Returns null only when the store is closed.
        val query = baseUserDao?.queryBuilder() ?: return null
        return query.where(
                query.or(BaseUserBeanDao.Properties.Nickname.like("%$condition%"),
                BaseUserBeanDao.Properties.Remark.like("%$condition%"),
                        BaseUserBeanDao.Properties.From_channel.eq(condition.lowercase())))?.list()
    }

    /**
     * 获取最新的一条信息
     */
    fun getLatestMsg(key :String): MsgBean?  = try {
        // Uses the same ordering as queryMsgs, so the result equals the first element of
        // queryMsgs(key, 0).
        msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)?.limit(1)?.list()?.firstOrNull()
    } catch (e:Exception) {
        null
    }

    /**
     * Loads the relation for key or starts a blank one, then lets the caller mutate it and upserts
     * the result. from is set to key before the callback runs.
     */
    fun editChatRelation(key:String, relation:(ChatRelationTable)->Unit): Unit {
        val oldRelation = getChatRelation(key)?:ChatRelationTable()
        oldRelation.from = key
        relation.invoke(oldRelation)
        chatRelationDao?.insertOrReplace(oldRelation)
    }

    /**
     * When the cache holds uid with an empty name, the cached row is returned. In every other
     * case, including a cache miss, the row is read from the table.
     */
    fun getUserTable(uid:String): UserTable? {
        val userTableData = getUserTableByUid(uid)
        return if (userTableData != null && userTableData.name.isNullOrEmpty()) {
            userTableData
        } else {
            userTableDao?.queryBuilder()
                    ?.where(UserTableDao.Properties.Uid.eq(uid))
                    ?.limit(1)
                    ?.list()
                    ?.firstOrNull()
        }


    }

    /**
     * Creates or refreshes the user row for uid. Changes are mirrored into userCache and, through
     * updateUserInMsgsAsync, into stored messages. Any exception is swallowed.
     */
    fun saveUser(uid: String, avatar: String, name:String, remark:String? = null, isRemindDNS: Boolean? = null,
                 forceUpdate: Boolean=false): Unit {
        try {
            val table = userTableDao!!.queryBuilder()
                    .where(UserTableDao.Properties.Uid.eq(uid))
                    .limit(1)
                    .list()
                    .firstOrNull()
            // A new row takes name as both name and originalName. The cache gains the row only
            // when it is already loaded.
            if (table == null) {
                if (userTableDao != null) {
                    val newTable = UserTable()
                    newTable.uid = uid
                    newTable.avatar = avatar
                    newTable.name = name
                    newTable.originalName = name
                    newTable.remark = remark
                    userCache = userCache?.plus(newTable)
                    userTableDao!!.insertOrReplace(newTable)
                }
            } else {
                val table2 = getUserTableByUid(uid)
                // The avatar is replaced when it is non-empty and differs from the stored one.
                // With forceUpdate it is also replaced when only the cached copy differs.
                if (avatar.isNotEmpty() && table.avatar != avatar
                        || (forceUpdate && avatar.isNotEmpty() && table2?.avatar != avatar)) {
                    table.avatar = avatar
                    userTableDao!!.update(table)
                    userCache?.firstOrNull { it.uid == uid }?.avatar = avatar
                    updateUserInMsgsAsync(uid, table)
                }
                // The name is replaced only when the row has no remark, so a user with a remark
                // keeps the stored name. forceUpdate also replaces it when the cached name differs
                // from the stored one.
                if ((name.isNotEmpty() && name != table.name && table.remark.isNullOrEmpty())||
                        (forceUpdate && !name.isNullOrEmpty()&& table.name != table2?.name) ) {
                    table.name = name
                    table.originalName = name
                    userTableDao!!.update(table)
                    updateUserInMsgsAsync(uid, table)
                    userCache?.firstOrNull { it.uid == uid }?.name = name
                }
                // When isRemindDNS is true and no remark is passed, a remark still held by the
                // cached row is cleared in both the cache and the table.
                if (isRemindDNS == true) {
                    val cacheTable = userCache?.firstOrNull { it.uid == uid }
                    if (cacheTable != null && !cacheTable.remark.isNullOrEmpty() && remark.isNullOrEmpty()) {
                        cacheTable.remark = null
                        table.remark = null
                        userTableDao!!.update(table)
                    }
                }
            }
        } catch (e:Exception) {
        }
    }

    fun saveUserInfo(uid: String, avatar: String, name: String) = saveUser(uid, avatar, name)

    /** saveUser for callers that name the fields; refresh forces the avatar and name over the cached row. */
    fun updateUserInfo(uid: String, avatar: String?, nickname: String?, refresh: Boolean = false) =
        saveUser(uid, avatar ?: "", nickname ?: "", forceUpdate = refresh)

    fun getRecentsByIds(ids: List<String>): List<RecentChatListTable>? {
        return try {
            recentChatDao!!.queryBuilder().where(RecentChatListTableDao.Properties.ListId.`in`(ids)).list()
        } catch (e:Exception) {
            null
        }
    }


    /**
     * Loads every base user and scans them in memory. Returns 1 only for state "online" and 0
     * otherwise, including for an unknown uid or a closed store.
     */
    fun isOnline(uid: String): Int =
            if (getBaseUsers()?.find { it.uid == uid }?.state == "online") 1 else 0


    /**
     * 批量插入更新RECENT
     */
    fun insertRecents(list: List<RecentChatListTable>)  {
        // Duplicates by listId are dropped first, keeping the first occurrence of each. If the
        // plain insert throws, the same deduplicated list is upserted instead.
        try {
            recentChatDao?.insertInTx(list.distinctBy { it.listId })
        } catch (e:Exception) {
            recentChatDao?.insertOrReplaceInTx(list.distinctBy { it.listId })
            e.printStackTrace()
        }
    }

    /**
     * Returns one sender's messages in one conversation, 20 per page, newest first. fromId keeps
     * only smaller row ids, as in queryMsgs.
     */
    fun queryMsgsFrom(key:String, from:String, skip:Int, fromId:Long? = null): RxQuery<MsgBean>? =

        try {
            val query = msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.From.eq(from))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)
            if (query != null) {
                fromId?.let{
                    query.where(MsgBeanDao.Properties.Id.lt(fromId))
                }
                query.offset(skip * 20).limit(20)
                query.rx()
            } else
                null

        } catch (e:Exception) {
            null
        }


    /**
     * Keeps only the collections whose Id is in ids. Rows with a null Id are never deleted.
     */
    fun deleteCollectionsNotIn(ids:List<String>): Unit {
        try {
            collectionMsgDao?.queryBuilder()
                ?.where(
                    CollectionMsgBeanDao.Properties.Id.isNotNull, CollectionMsgBeanDao.Properties.Id.notIn(
                        ids
                    )
                )
                ?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
        } catch (e:Exception) {
        }
    }

    /**
     * 通过gid获取信息
     */
    fun getGroupDetailsByGid(gid:String): GroupDetailsBean?  = try {
            groupDetailsDao!!.queryBuilder().where(GroupDetailsBeanDao.Properties.Gid.eq(gid)).list().firstOrNull()
    } catch (e:Exception) {
        null
    }

    /**
     * Applies whichever of remark, nickname and avatar are non-null. When none differs from the
     * stored row, the row is not written. Any exception, including a closed store hitting
     * database!!, is swallowed.
     */
    fun updateUser(uid:String, remark:String? = null, nickname:String? = null, avatar: String? = null): Unit {
        try {
            if(database!!.isOpen) {
                val table = userTableDao!!.queryBuilder()
                    .where(UserTableDao.Properties.Uid.eq(uid))
                    .limit(1)
                    .list()
                    .firstOrNull()

                if(table != null) {
                    if((remark != null && table.remark != remark)
                        || (nickname != null && table.name != nickname)
                        || (avatar != null && table.avatar != avatar)
                    ) {
                        remark?.let {
                            if (table.remark != remark)
                                table.remark = remark
                        }
                        if (nickname != null && table.name != nickname) {
                            table.name = nickname
                            table.originalName = nickname
                        }
                        if (avatar != null && table.avatar != avatar) {
                            table.avatar = avatar
                        }

                        // Messages are rewritten from the already-changed row on a background
                        // thread, and the row itself is saved after that starts.
                        updateUserInMsgsAsync(uid, table)
                        // Checks again that the database is open before writing the row.
                        if(database!!.isOpen) {
                            userTableDao!!.update(table)
                        }


                    }
                    // The cache changes only when it is non-empty. A matching element takes the
                    // new remark and nickname, but not the avatar. A uid missing from the cache
                    // gets the stored row appended.
                    if(!userCache.isNullOrEmpty()) {
                        userCache?.find{
                            it.uid == uid
                        }?.apply {
                            if(remark != null && this.remark != remark) {
                                this.remark = remark
                            }
                            if(nickname != null && this.name != nickname) {
                                this.name = nickname
                            }
                        }?:let {
                            userCache = userCache?.plus(table)
                        }
                    }

                } else {
                    if (!database!!.isOpen) {
                        return
                    }

                    // A missing user is inserted with only the non-empty values. On the update
                    // path above, an empty string is written as given.
                    if(userTableDao != null) {
                        val table = UserTable()
                        table.uid = uid
                        if(!remark.isNullOrEmpty())
                            table.remark = remark
                        if(!nickname.isNullOrEmpty() )
                            table.name = nickname
                        if(!avatar.isNullOrEmpty())
                            table.avatar = avatar

                        userCache = userCache?.plus(table)

                        userTableDao!!.insertOrReplace(table)
                    }

                }

            }
        } catch (e:java.lang.Exception) {
        }

    }

    /**
     * 计算mid大于midMax的接收消息数量,最多100条
     */
    fun countMsgsAfter(key:String, size: Int, midMax: String?): Int {
        // Counts received messages (Orientation 0) in key whose mid sorts after midMax as text.
        // The count is capped at size and at 100: size 250 gives at most 100, size 30 at most 30.
        // A null midMax is compared as an empty string, so any non-empty mid counts.
        if (size <= 0) return 0
        val data = msgDao?.queryBuilder()
                ?.orderDesc(MsgBeanDao.Properties.Timestamp)
                ?.orderDesc(MsgBeanDao.Properties.Id)
                ?.where(
                        MsgBeanDao.Properties.Key.eq(key),
                        MsgBeanDao.Properties.Orientation.eq(0),
                        MsgBeanDao.Properties.Mid.gt(midMax ?: "")
                )
                ?.limit(if(size > 99) 100 else size)
                ?.list()
        return data?.size ?: 0
    }


    /**
     * 搜索群成员根据群昵称和备注
     */
    fun searchGroupUsers(key:String, condition:String): List<GroupUserTable>? {
        // condition must appear in nickname, remarks or user_remark. replaceGroupUsers calls this
        // with an empty condition to read back the stored members.
        val query = groupUserDao?.queryBuilder() ?: return null
        return query.where(
                GroupUserTableDao.Properties.Key.eq(key),
                query.or(
                        GroupUserTableDao.Properties.Nickname.like("%$condition%"),
                        GroupUserTableDao.Properties.Remarks.like("%$condition%"),
                        GroupUserTableDao.Properties.User_remark.like("%$condition%")))?.list()
    }

    /**
     * 标记提醒
     */
    fun setRemind(key: String): Unit {
        // Only rows with unread messages are flagged, so a conversation with nothing unread never
        // gets a reminder.
        val recent = getRecent(key)
        if (recent != null && recent.unread_count > 0) {
            recent.isRemind = true
            recentChatDao?.update(recent)
        }
    }


    /**
     * 计算未读消息
     */
    fun countUnread(key: String, readMid:String?): Int {
        // Counts the messages of key that are newer than the read marker readMid and were not sent
        // by the current user. The marker is first looked up as a stored message. If it is found,
        // newer means a larger row id; if not, newer means a mid that sorts after readMid as text.
        // Any exception gives 0.
        var unreadMid = readMid
        return try {
            //通过已读消息本地ID获取已读消息
            val beforeMsg = getMsgByMids(readMid, null)
            //获取大于已读ID的全部消息
            val unreadMsgs = msgDao?.queryBuilder()
                    ?.where(MsgBeanDao.Properties.Key.eq(key))
                    ?.orderDesc(MsgBeanDao.Properties.Timestamp)
                    ?.orderDesc(MsgBeanDao.Properties.Id)
                    ?.let {
                        if (beforeMsg != null)
                            it.where(MsgBeanDao.Properties.Id.gt(beforeMsg.id))
                        else
                            it.where(MsgBeanDao.Properties.Mid.gt(readMid))
                    }
                    ?.list()
            //已读消息为音视频消息且mid不含":"时,取未读消息中最小的mid减一作为已读mid
            if (beforeMsg!=null && beforeMsg.content_type=="call" && !beforeMsg.mid.contains(":") && !unreadMsgs.isNullOrEmpty()) {
                try {
                    // For a call marker whose mid has no colon, the marker becomes one less than
                    // the smallest unread mid by text order, read as an integer. Unread mids 105
                    // and 107 give the marker "104". A non-numeric mid makes toInt throw, and
                    // readMid is kept.
                    val minMsgNotCall = unreadMsgs.minByOrNull { it.mid }
                    unreadMid = (minMsgNotCall?.mid!!.toInt()-1).toString()
                } catch (e:Exception) {}
            }

            if (!unreadMsgs.isNullOrEmpty()) {
                //情况1：已读消息查询不到,按未读计算
                //情况2：已读消息是自己发的,按未读计算
                //情况3：已读消息是对方发的,最新消息mid不小于已读mid时才计算
                when {
                    // unreadMsgs[0] is the newest message. Counting runs when the marker message
                    // is unknown, is the user's own, or the newest mid does not sort before the
                    // marker. Each message with a mid after the marker and from another sender
                    // then counts, and a comparison that throws counts too.
                    beforeMsg == null
                            || beforeMsg.from == App.uid
                            || unreadMsgs[0].mid.compareTo(unreadMid!!) >= 0 ->
                        unreadMsgs.count { item -> try {!(item.mid.compareTo(unreadMid!!) <= 0 || item.from == App.uid) } catch (e:Exception) {true} }
                    else ->
                        0
                }
            } else
                0
        } catch (e:Exception) {
            0
        }

    }

    /**
     * 更新一条消息
     */
    fun updateMsg(msg:MsgBean): Unit {
        try {
            msgDao?.update(msg)
        } catch (e:java.lang.Exception) {

        }
    }

    fun getLabels(): List<LabelList>? = labelListDao?.queryBuilder()?.list()

    /**
     * Runs markMsgsUnread on a new thread, so the change lands after this call returns and the
     * caller gets no completion signal.
     */
    fun markMsgsUnreadAsync(key: String, mid: String? = null)  {
        Thread {
            markMsgsUnread(this, key)
        }.start()
    }

    /**
     * Returns the matching messages newest first. Mids with no stored message are simply absent
     * from the result.
     */
    fun getMsgsByMids(mids: List<String>): List<MsgBean>? {
        return msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.`in`(mids))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)?.list()?.toList()
    }

    /**
     * 添加收藏
     */
    fun addCollection(item:MsgBean, sendId:String, sendName: String?): Long? {
        // Returns -1 when a collection for this message's mid already exists. Otherwise it returns
        // the new row id, or null when the collection DAO is closed or something throws.
        try {
            val collectionData = getCollectionByKey(item.mid)
            collectionData?.let {
                return -1
            }?:run {
                collectionMsgDao?.let{
                    val collection = CollectionMsgBean()
                    collection.msgType = item.content_type
                    collection.content_type = item.content_type
                    collection.uid = item.from
                    collection.key = item.mid
                    collection.remark = item.remark
                    collection.id = sendId
                    collection.sender = sendName
                    collection.name = collection.sender
                    collection.mid = item.mid
                    collection.content = item.content
                    // sent_time is stored in seconds.
                    collection.sent_time = System.currentTimeMillis()/1000
                    // For files, fileName is read from the JSON held in remark. A missing key or
                    // an unparsable remark leaves it empty.
                    if(item.content_type == "file") {
                        collection.fileName = try {
                            JSONObject(item.remark).getString("fileName")
                        } catch (e:Exception) {
                            ""
                        }
                    }
                    return collectionMsgDao!!.insert(collection)
                }
            }

        } catch (e:Exception) {
        }
        return null
    }

    /**
     * 通过SendId获取信息内容
     */
    fun getMsgBySendId(sendId:String?) = try {
        msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.SendId.eq(sendId))?.limit(1)?.list()?.firstOrNull()
    } catch (e:Exception) {
        null
    }

    /**
     * 清除指定时间段内的本地聊天记录
     */
    fun clearChatByDuration(threeDays:Long, from: Long = 0L, type: Int = 1) {
        // threeDays is an age in seconds: messages timestamped from `from` up to now minus
        // threeDays are cleared. type 1 limits this to the conversations listed in a per-user
        // preference. type 2 deletes every message. Any other type deletes messages whose
        // IsAutoClean differs from type.
        var isAutoClearList: List<String>? = null
        if (type==1) {
            val array = PrefsUtil.getString(mContext, "devautoCleanArrays${App.uid}", null)
            if(!array.isNullOrEmpty()) {
                // The preference holds comma-separated conversation keys, and empty pieces are
                // dropped: "a,,b" gives [a, b].
                isAutoClearList = array.split(",").filter { it.isNotEmpty() && it != "," }
            }
            if (isAutoClearList == null) {
                isAutoClearList = emptyList()
            }
        }


        if (type==2) {
            deleteAll(msgDao)
        } else {
            val data = msgDao?.queryBuilder()
                    ?.where(MsgBeanDao.Properties.Timestamp.between(from, System.currentTimeMillis()/1000-threeDays),
                            if(type==1) MsgBeanDao.Properties.Key.`in`(isAutoClearList) else MsgBeanDao.Properties.IsAutoClean.notEq(type))
                    ?.list()
            data?.let {
                msgDao?.deleteInTx(data)
                // The deleted mids are also passed, comma-joined, to the deleteMessage extension
                // on the app context.
                AppConfig.getAppContext().deleteMessage(data.joinToString(",") { it.mid })
            }
        }
        //删除本地聊天列表记录
        val list = recentChatDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.UpdateTime.between(from, System.currentTimeMillis()/1000-threeDays))?.list()
        // type 2 empties the whole recent table whenever the window query returns a list, even an
        // empty one. Other types delete, on a coroutine, only the rows in the window that have no
        // messages left.
        list?.let {
            if (type==2) {
                deleteAll(recentChatDao)
                LogUtils.saveLog("DbDao 删除本地所有聊天记录",System.currentTimeMillis())
            } else {
                // GlobalScope.launch runs after this method returns, so callers cannot wait for
                // the row cleanup.
                GlobalScope.launch {
                    //删除已没有消息的会话
                    list.forEach { recent ->
                        if (getMsgsByKey(recent.listId).isNullOrEmpty()) {
                            recentChatDao?.delete(recent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks only in userCache. Returns the remark when set, otherwise the name, and null for a uid
     * that is not cached.
     */
    fun getRemarkName(uid:String): String? {
        try {
            val table = userCache?.firstOrNull{
                it.uid == uid
            }?:let{
                return null
            }
            return if (!table.remark.isNullOrEmpty()) table.remark else table.name
        } catch (e:Exception) {
        }
        return null
    }

    fun insertCollections(collectionMsgList: List<CollectionMsgBean>) {
        try {
            collectionMsgDao!!.insertOrReplaceInTx(collectionMsgList)
        } catch (e:Exception) {
        }
    }

    /**
     * listId is the conversation type followed by the id, as updateRecentFromMsg builds it with
     * "friend" + id. limit(1) returns the first match.
     */
    fun getRecent(id: String) = try {
            recentChatDao?.queryBuilder()
                    ?.where(RecentChatListTableDao.Properties.ListId.eq(id))
                    ?.limit(1)?.list()?.firstOrNull()
    } catch (e:Exception) {
        null
    }

    fun updateGroupDetails(gDetailBean:GroupDetailsBean) {
        groupDetailsDao?.updateInTx(gDetailBean)
    }

    fun clearBaseUsers() {
        deleteAll(baseUserDao)
    }

    fun getRecentIds(): List<String>? = recentChatDao?.queryBuilder()?.list()?.map { it.listId }

    /**
     * 异步更新群成员在群消息中的备注名
     */
    fun updateFromNameAsync(uid:String, gid:String, nickName:String): Unit {
        // Note the argument order: gid becomes the key and uid the sender in updateGroupNickname.
        Thread {
            updateGroupNickname(this,gid,uid,nickName)
        }.start()
    }

    /**
     * 清空30天前的所有消息记录跟最近会话记录
     */
    fun clearOldMsgs(): Unit {
        // 30*24*60*60 is 2,592,000 seconds, so messages timestamped from 0 to now minus that are
        // deleted. Recent rows use a cutoff 1,000 seconds earlier still.
        msgDao?.queryBuilder()?.where(
                MsgBeanDao.Properties.Timestamp.between(0, System.currentTimeMillis()/1000 - 30*24*60*60)
        )?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        recentChatDao?.queryBuilder()?.where(
                RecentChatListTableDao.Properties.UpdateTime.between(0, System.currentTimeMillis()/1000 - 1000 - 30*24*60*60)
        )?.buildDelete()?.executeDeleteWithoutDetachingEntities()

        // Each remaining recent row is checked against its 20 newest messages, and rows with none
        // left are removed.
        val recents = recentChatDao?.queryBuilder()?.list()
        recents?.forEach { it ->
            val msgList = queryMsgs(it.listId, 0)
            if (msgList.isNullOrEmpty()) {
                recentChatDao?.deleteInTx(it)
            } else {
                // The preview is replaced when its type or its content differs from the newest
                // message, and that message is not a notice.
                if ((it.content_type != msgList[0].content_type || it.content != msgList[0].content)
                        && msgList[0].content_type != "notice") {
                    it.content_type = msgList[0].content_type
                    it.content = msgList[0].content
                    it.timestamp = msgList[0].timestamp
                    // unread_count is capped at the number of messages read, which is at most 20.
                    // Example: 35 unread with 20 messages becomes 20.
                    it.unread_count = if(it.unread_count > msgList.size) msgList.size else it.unread_count

                    var fromUserName:String? = null
                    // For groups, the preview sender is the remark (or from_name) when from_name
                    // equals nickname, and the group nickname otherwise.
                    if (it.type == "group") {
                        fromUserName = if(msgList[0].from_name == msgList[0].nickname){
                            if(!msgList[0].from_name_remark.isNullOrEmpty()) msgList[0].from_name_remark else msgList[0].from_name
                        } else {
                            msgList[0].nickname
                        }
                        it.fromUserName = fromUserName
                    }
                    // isReadAudio is set when the newest message is voice that has not been
                    // played.
                    it.isReadAudio = msgList[0].content_type == "voice" && !msgList[0].isVoicePlay
                    recentChatDao?.update(it)
                } else {
                    if(it.unread_count != msgList.size) {
                        it.unread_count = if(it.unread_count > msgList.size) msgList.size else it.unread_count
                        recentChatDao?.update(it)
                    }
                }

            }
        }

        // Posted once, after every row has been processed.
        EventBus.getDefault().post(SocketMessageEvent("clearMsg", null))
    }

    /**
     * 获取用户与用户之间的相关信息
     */
    fun getChatRelation(from:String): ChatRelationTable?  = try {
        chatRelationDao?.queryBuilder()?.where(ChatRelationTableDao.Properties.From.eq(from))?.limit(1)?.list()?.firstOrNull()
    } catch (e:Exception) {
        null
    }

    /**
     * 清楚历史事件列表
     */
    fun clearSocketEvents() {
        try {
            deleteAll(socketEventDao)
        } catch (e:Exception) {
        }
    }

    /**
     * 计算所有会话的未读消息
     */
    fun getUnreadCount(listIds :String?): Int {
        // Sums unread_count over rows that have type, content_type and id, are not the user's own
        // conversation, and are not muted (is_disturb 1). listIds, written as type + id, excludes
        // one conversation; null excludes none. Example: friend7 with 3 unread and muted group9
        // with 5 gives 3.
        return getRecentChats(null)?.filter { it->
            !(it.type == null || it.content_type == null || it.id == null) &&
                    it.id != App.uid && it.is_disturb !=1 && listIds != it.type + it.id
        }?.sumOf{
            it.unread_count
        } ?: 0
    }

    /**
     * 更新标签
     */
    fun updateLabel(label: LabelList) {
        runCatching {
            labelListDao?.update(label)
        }
    }


    /**
     * 关闭数据库
     */
    fun release() {
        // Nulling the DAO references turns later calls on this instance into no-ops through their
        // ?. chains.
        try {
            userTableDao = null
            recentChatDao = null
            msgDao = null
            chatRelationDao = null
            groupDetailsDao = null
            collectionMsgDao = null
            baseUserDao = null
            labelListDao = null
            emojiCachedDao = null
            socketEventDao = null
            blackListDao = null
        } catch (e: Exception) {
        }

        dbHelper = null
        database?.close()

        // Clearing instance makes the next getOrCreate open a new store, possibly for a different
        // cached user. The cache is dropped with it.
        instance = null
        userCache = null
    }


    fun getSocketEventIds(): List<String>? = socketEventDao?.queryBuilder()?.list()?.map { it.mid }

    fun updateLabels(list: List<LabelList>) {
        runCatching {
            labelListDao?.updateInTx(list)
        }
    }

    /**
     * Works like countMsgsAfter but counts only messages whose mid is in midList, filtering in
     * memory after the query. The 100-row cap applies only when midMax is empty. size is only
     * checked for being positive and does not cap the result.
     */
    fun countMsgsInList(key:String, size: Int, midList: List<String>?, midMax: String?): Int {
        if (size <= 0 || midList.isNullOrEmpty()) return 0

        val query = msgDao?.queryBuilder()?.orderDesc(
                MsgBeanDao.Properties.Timestamp
        )?.orderDesc(MsgBeanDao.Properties.Id)?.where(
                MsgBeanDao.Properties.Key.eq(key),
                MsgBeanDao.Properties.Orientation.eq(0),
                MsgBeanDao.Properties.Mid.gt(midMax?:"")
        ) ?:return 0

        if (midMax.isNullOrEmpty()) {
            query.limit(100)
        }

        val midsData= query.list()?.filter {
            it.mid in midList
        }

        return midsData?.size ?: 0
    }

    //查询用户缓存
    fun getBaseUser(uid: String): BaseUserBean?  = try {
        baseUserDao?.queryBuilder()
                ?.where(BaseUserBeanDao.Properties.Uid.eq(uid))
                ?.limit(1)?.list()?.firstOrNull()
    } catch (e:Exception) {
        null
    }

    fun updateRecent(recentBean: RecentChatListTable) {
        try {
            recentChatDao?.update(recentBean)
        } catch (e:Exception){
        }

    }

    /**
     * 计算在midList中且mid大于midMax的接收消息数量
     */
    fun countNewMsgs(key:String, size: Int, midList: List<String>?, midMax: String?): Int {
        // Here midList is filtered in SQL with IN, and the count is capped at size. revokeMsg
        // passes the current unread count as size, so the result never exceeds it.
        if (size <= 0 || midList.isNullOrEmpty()) return 0
        val data = msgDao?.queryBuilder()
                ?.orderDesc(MsgBeanDao.Properties.Timestamp)
                ?.orderDesc(MsgBeanDao.Properties.Id)
                ?.where(
                        MsgBeanDao.Properties.Key.eq(key),
                        MsgBeanDao.Properties.Orientation.eq(0),
                        MsgBeanDao.Properties.Mid.gt(midMax ?:""),
                        MsgBeanDao.Properties.Mid.`in`(midList)
                )
                ?.limit(size)
                ?.list()
        return data?.size ?: 0
    }

    /**
     * A cache-only lookup. A null or empty uid, a null cache and a miss all return null.
     */
    fun getUserTableByUid(uid:String?): UserTable? {
        if(uid.isNullOrEmpty()) return null
        try {
            return userCache?.firstOrNull{
                it.uid == uid
            }
        } catch (e:Exception) {

        }
        return null
    }

    /**
     * 收到或发出消息后,同步会话列表
     */
    fun updateRecentFromMsg(msg:MsgBean) {

        // Finds or creates the recent row for the other party of msg, fills it from the message
        // and posts a RecentChatHolder with it. Any exception makes getOrNull return null, and
        // nothing is posted.
        runCatching {
            // The other party is msg.to when the user sent the message and msg.from otherwise. The
            // row key is "friend" followed by that id.
            val recent = getRecent("friend" + if (msg.from == App.uid) msg.to else msg.from) //获取对方对应的会话
            //如果存在则更新,不存在则插入
            if (recent == null) {
                val recentTable = RecentChatListTable()
                if(msg.from != App.uid)
                    recentTable.role = msg.role
                // Voice received from others starts unplayed. Voice the user sent is not flagged.
                recentTable.isReadAudio = msg.content_type == "voice" && App.uid != msg.from
                recentTable.content = msg.content
                //单聊
                if (msg.type == "friend" ) {
                    recentTable.isOnline = isOnline(msg.from)
                    // For an incoming message, the display name prefers from_name_ios over
                    // from_name.
                    recentTable.name = if (msg.from == App.uid) msg.to_name else if (!msg.from_name_ios.isNullOrEmpty()) msg.from_name_ios else msg.from_name
                    recentTable.avatar = if (msg.from == App.uid) msg.to_avatar else msg.from_avatar
                    recentTable.id = if (msg.from == App.uid) msg.to else msg.from
                    recentTable.nickname = if (App.uid == msg.from) msg.to_name else msg.from_name
                    // The channel comes from the base-user row. For incoming messages, the
                    // message's own channel replaces it when they differ.
                    getBaseUser(recentTable.id ?: "")?.let {
                        recentTable.from_channel = it.from_channel
                    }
                    if (recentTable.from_channel != msg.from_channel && msg.from != App.uid) recentTable.from_channel = msg.from_channel
                } else {
                    recentTable.name = msg.to_name
                    recentTable.avatar = msg.to_avatar
                    recentTable.id = msg.to
                }
                if (msg.type == "group") {
                    recentTable.fromUserName =  if(msg.from == App.uid) ""
                    else if (msg.from_name == msg.nickname) {
                        if (!msg.from_name_remark.isNullOrEmpty()) msg.from_name_remark else msg.from_name
                    } else {
                        msg.nickname
                    }

                }

                // A new row starts at one unread, even for a message the user sent.
                recentTable.unread_count = 1
                recentTable.content_type = msg.content_type
                recentTable.mid = msg.mid
                recentTable.sub_type = msg.sub_type
                recentTable.timestamp = msg.timestamp
                recentTable.is_disturb = msg.is_disturb
                recentTable.type = msg.type
                recentTable.unread_count = 1

                // Top and mute settings are copied from the relation stored under the same
                // "friend" key.
                val relation = getChatRelation("friend" + recentTable.id)
                relation?.let {
                    recentTable.is_disturb = relation.isDisturb
                    recentTable.is_top = relation.isTop
                    recentTable.topTime = relation.topTime
                }

                // insertRecent with needUnreadCount false keeps these values and sets updateTime
                // from the message timestamp.
                insertRecent("friend" + recentTable.id,recentTable)
                // The row is the runCatching result and becomes the event payload.
                recentTable
            } else {
                val recentHistory = recent

                if(msg.from != App.uid)
                    recentHistory.role = msg.role
                recentHistory.mid = msg.mid
                recentHistory.isReadAudio = msg.content_type == "voice" && App.uid != msg.from
                // topTime is the message timestamp converted to milliseconds.
                recentHistory.topTime = msg.timestamp * 1000L
                recentHistory.content = msg.content
                recentHistory.content_type = msg.content_type
                recentHistory.sub_type = msg.sub_type
                recentHistory.type = msg.type
                // A sent message moves readMid to its own mid. Incoming messages refresh
                // from_channel instead.
                if (msg.from == App.uid) {
                    recentHistory.readMid = msg.mid
                } else {
                    recentHistory.from_channel = msg.from_channel
                }
                recentHistory.timestamp = msg.timestamp
                if (msg.type == "group") {
                    val fromUserName = if(msg.from == App.uid) ""
                    else if (msg.from_name == msg.nickname) {
                        if (!msg.from_name_remark.isNullOrEmpty()) msg.from_name_remark else msg.from_name
                    } else {
                        if (!msg.nickname.isNullOrEmpty()) msg.nickname else msg.from_name
                    }
                    recentHistory.fromUserName = fromUserName
                } else {
                    recentHistory.nickname = if (App.uid == msg.from) msg.to_name else msg.from_name
                }
                // The id and avatar of the other party come from the sender for incoming friend
                // messages and from the recipient otherwise.
                recentHistory.id = if (msg.type == "friend" && msg.from != App.uid) msg.from else msg.to
                recentHistory.avatar = if (msg.type == "friend" && msg.from != App.uid) msg.from_avatar else msg.to_avatar
                //根据昵称对会话列表的名字字段进行更新

                recentHistory.name = if (msg.type == "friend" && msg.from != App.uid) {
                    // Incoming friend messages use from_name_ios, else a cached remark, else
                    // from_name. Sent friend messages use the recipient's cached remark, else
                    // to_name. Groups use to_name.
                    if (!msg.from_name_ios.isNullOrEmpty()) {
                        msg.from_name_ios
                    } else {
                        val userTableData = getUserTableByUid(msg.from)
                        if (userTableData != null && !userTableData.remark.isNullOrEmpty()) userTableData.remark else msg.from_name
                    }
                } else if (msg.type == "friend") {
                    val userTableData = getUserTableByUid(msg.to)
                    if (userTableData != null && !userTableData.remark.isNullOrEmpty()) userTableData.remark else msg.to_name
                } else {
                    msg.to_name
                }
                // Only incoming messages add to unread. A sent message leaves the count unchanged.
                if (msg.from != App.uid) {
                    recentHistory.unread_count = recentHistory.unread_count + 1
                }
                if (msg.content_type == "txt" && !msg.remark.isNullOrEmpty()) {
                    // For text with a remark, isRemind follows whether containsId finds the
                    // current uid in that remark.
                    recentHistory.isRemind = msg.remark.containsId(App.uid)
                }
                recentHistory.updateTime = msg.timestamp.toLong()

                recentChatDao?.update(recentHistory)
                recentHistory
            }
        }.getOrNull()?.let {
            EventBus.getDefault().post(RecentChatHolder(it))
        }



    }

    fun deleteBlackList(uid: String) {
       try {
           blackListDao?.queryBuilder()?.where(BlackListBeanDao.Properties.Uid.eq(uid))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
       } catch (e:Exception){
       }

    }

    /**
     * 计算服务会话的未读消息
     */
    fun getUnreadTotal() =
            getRecentChats(true)?.filter { it->
                !(it.type == null || it.content_type == null || it.id == null) &&
                        it.id != App.uid && it.is_disturb !=1

            }?.sumOf{
                // Applies the same filter as getUnreadCount, without an exclusion, over role-5
                // rows only.
                it.unread_count
            } ?: 0

    /**
     * 根据会话ID更新会话列表记录,不存在则插入
     */
    fun updateRecentFromId(key: String, timestamp: Int = 0, afterTable: RecentChatListTable? = null, allUsed: Boolean = false, msg: MsgBean? = null) {
        // An existing row is refreshed in one of three ways. afterTable replaces it wholesale,
        // keeping rowId, listId and updateTime. Otherwise msg refreshes it field by field. With
        // neither, only timestamp and unread change. A missing row is built from msg, if given,
        // and inserted. In every case the stored row is reread and posted.
        try {
            var recentHistory = getRecent(key)
            if (recentHistory != null) {
                // The old row's mid is captured before any change and serves as the read marker
                // for countUnread.
                val readMid = recentHistory.mid ?: ""

                if(afterTable != null) {
                    afterTable.rowId = recentHistory.rowId
                    afterTable.listId = recentHistory.listId
                    afterTable.updateTime = recentHistory.updateTime
                    recentHistory = afterTable
                }
                if(afterTable!= null) {
                    // Pinned rows keep the later of their topTime and the timestamp in
                    // milliseconds. Timestamp 1,700 with topTime 2,000,000 keeps 2,000,000, since
                    // 1,700,000 is smaller. Unpinned rows take timestamp * 1000.
                    recentHistory.topTime = if (afterTable.is_top == 1) maxOf(afterTable.timestamp * 1000L, afterTable.topTime) else afterTable.timestamp * 1000L
                } else if (msg != null) {
                    if(msg.from != App.uid)
                        recentHistory.role = msg.role
                    recentHistory.mid = msg.mid
                    recentHistory.isReadAudio = msg.content_type == "voice" && App.uid != msg.from
                    recentHistory.topTime = msg.timestamp * 1000L
                    recentHistory.content = msg.content
                    recentHistory.content_type = msg.content_type
                    recentHistory.sub_type = msg.sub_type
                    recentHistory.type = msg.type

                    if (msg.type == "group") {
                        recentHistory.fromUserName = if(msg.from == App.uid) ""
                        else if (msg.from_name == msg.nickname) {
                            if (!msg.from_name_remark.isNullOrEmpty()) msg.from_name_remark else msg.from_name
                        } else {
                            if (!msg.nickname.isNullOrEmpty()) msg.nickname else msg.from_name
                        }
                    } else {
                        recentHistory.nickname = if (App.uid == msg.from) msg.to_name else msg.from_name
                    }
                    // An empty to or to_avatar keeps the stored value. Incoming friend avatars
                    // come from msg.avatar here, while updateRecentFromMsg uses from_avatar.
                    recentHistory.id = if (msg.type == "friend" && msg.from != App.uid) msg.from else if(msg.to.isNullOrEmpty()) recentHistory.id else msg.to
                    recentHistory.avatar = if (msg.type == "friend" && msg.from != App.uid) msg.avatar else if(msg.to_avatar.isNullOrEmpty()) recentHistory.avatar else msg.to_avatar
                    //根据昵称对会话列表的名字字段进行更新

                    recentHistory.name = if (msg.type == "friend" && msg.from != App.uid) {
                        if (!msg.from_name_ios.isNullOrEmpty()) {
                            msg.from_name_ios
                        } else {
                            val userTableData = getUserTableByUid(msg.from)
                            // With no remark and an empty from_name, the stored name is kept.
                            if (userTableData !=null && !userTableData.remark.isNullOrEmpty()) userTableData.remark else msg.from_name.takeUnless { it.isNullOrEmpty() } ?: recentHistory.name
                        }
                    } else if (msg.type == "friend") {
                        val userTableData = getUserTableByUid(msg.to)
                        if (userTableData !=null && !userTableData.remark.isNullOrEmpty()) userTableData.remark else msg.to_name
                    }else {
                        msg.to_name
                    }

                    if (msg.content_type == "txt" && !msg.remark.isNullOrEmpty()) {
                        recentHistory.isRemind = msg.remark.containsId(App.uid)
                    }
                }

                // Zero means no timestamp was given, so the stored timestamp and updateTime are
                // kept.
                if(timestamp != 0) {
                    recentHistory.timestamp = timestamp
                }

                if(allUsed) {
                    // allUsed adds the messages newer than the captured marker, as counted by
                    // countUnread, to the stored count.
                    recentHistory.unread_count = recentHistory.unread_count + countUnread(key,readMid)
                }

                if(timestamp != 0) {
                    recentHistory.updateTime = timestamp.toLong()
                }

                recentChatDao?.update(recentHistory)

            } else {
                //不存在则新建
                val recentTable = RecentChatListTable()

                if (msg != null) {
                    if(msg.from != App.uid)
                        recentTable.role = msg.role
                    recentTable.isReadAudio = msg.content_type == "voice" && App.uid != msg.from
                    recentTable.content = msg.content
                    //单聊
                    if (msg.type == "friend" ) {
                        recentTable.isOnline = isOnline(msg.from)
                        recentTable.name = if (msg.from == App.uid) msg.to_name else if (!msg.from_name_ios.isNullOrEmpty()) msg.from_name_ios else msg.from_name
                        recentTable.avatar = if (msg.from == App.uid) msg.to_avatar else msg.from_avatar
                        recentTable.id = if (msg.from == App.uid) msg.to else msg.from
                        recentTable.nickname = if (App.uid == msg.from) msg.to_name else msg.from_name
                        getBaseUser(recentTable.id!!)?.let {
                            recentTable.from_channel = it.from_channel
                        }
                        if (recentTable.from_channel != msg.from_channel && msg.from != App.uid) recentTable.from_channel = msg.from_channel
                    } else {
                        recentTable.name = msg.to_name
                        recentTable.avatar = msg.to_avatar
                        recentTable.id = msg.to
                    }
                    if (msg.type == "group") {
                        recentTable.fromUserName =  if(msg.from == App.uid) ""
                        else if (msg.from_name == msg.nickname) {
                            if (!msg.from_name_remark.isNullOrEmpty()) msg.from_name_remark else msg.from_name
                        }else {
                            msg.nickname
                        }

                    }
                    recentTable.unread_count = 1
                    recentTable.content_type = msg.content_type
                    recentTable.mid = msg.mid
                    recentTable.sub_type = msg.sub_type
                    recentTable.timestamp = msg.timestamp
                    recentTable.is_disturb = msg.is_disturb
                    recentTable.type = msg.type
                }
                // This overrides the count of one set from msg. allUsed counts unread messages
                // with an empty marker; otherwise the count is 1, including when msg is null.
                if(allUsed) {
                    recentTable.unread_count= countUnread(key,"")
                } else {
                    recentTable.unread_count = 1
                }
                insertRecent(key,recentTable)
            }
            // Rereading gives the stored row, with its rowId, as the event payload.
            getRecent(key)?.let { EventBus.getDefault().post(RecentChatHolder(it)) }
        } catch (e:Exception) {
            LogUtils.saveLog("database: updateRecentFromId() ${e.message}",System.currentTimeMillis())
        }


    }

    fun deleteChatRelation(id: String) {
        try {
            chatRelationDao?.queryBuilder()?.where(ChatRelationTableDao.Properties.From.eq(id))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (e:Exception) {

        }
    }

    /**
     * Synchronized on the instance. Opens a store only when a user is cached under "userCache",
     * and the file name is that uid followed by a fixed suffix, so each user has a separate
     * database. On failure, or with no cached user, release nulls the fields and clears the
     * companion instance.
     */
    @Synchronized
    fun initDb(): Unit {
        val user = CacheHelper.getObject(mContext, "userCache", ExtUserBean::class.java) as ExtUserBean?



        if(user != null) {
            userCache = null
            try {
                dbHelper =  UserOpenHelper(mContext, user.uid + "gqj_dev.db")
                database = dbHelper!!.writableDatabase
                // Each DAO comes from its own newSession call over the same database.
                val daoMaster =  ChatDaoMaster(database)
                userTableDao = daoMaster.newSession().userTableDao
                recentChatDao = daoMaster.newSession().recentChatListTableDao
                msgDao = daoMaster.newSession().msgBeanDao
                chatRelationDao = daoMaster.newSession().chatRelationTableDao
                groupDetailsDao = daoMaster.newSession().groupDetailsBeanDao
                // The user cache is loaded as soon as the user DAO exists, before the remaining
                // DAOs are created.
                userCache = userTableDao?.queryBuilder()?.list()
                collectionMsgDao = daoMaster.newSession().collectionMsgBeanDao
                groupUserDao = daoMaster.newSession().groupUserTableDao
                emojiCachedDao = daoMaster.newSession().emojiCachedBeanDao
                socketEventDao = daoMaster.newSession().socketEventBeanDao
                baseUserDao = daoMaster.newSession().baseUserBeanDao
                labelListDao = daoMaster.newSession().labelListDao
                blackListDao = daoMaster.newSession().blackListBeanDao




            } catch (e:java.lang.Exception) {
                e.printStackTrace()
                LogUtils.saveLog( "数据库初始化异常 ${e.message}",System.currentTimeMillis())
                release()
            }
        } else {
            LogHelper.log("Kelvane", "数据库初始化错误")
            release()
        }
        initializing = false


    }

    fun deleteCollection(key: String) {
        collectionMsgDao?.queryBuilder()
                ?.where(CollectionMsgBeanDao.Properties.Key.eq(key))
                ?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 存储用户信息到数据库
     */
    fun insertUsers(defaultMember: List<BaseUserBean>) {
        // A BaseUserBean nickname becomes both name and originalName, and existing rows with the
        // same key are overwritten. userCache is reloaded only when it is empty, so an already
        // loaded cache does not gain these rows.
        if(defaultMember.isNullOrEmpty()) return
        val userData = mutableListOf<UserTable>()
        defaultMember.forEach{
            val newTable = UserTable()
            newTable.uid = it.uid
            newTable.avatar = it.avatar
            newTable.name = it.nickname
            newTable.remark = it.remark
            newTable.originalName = it.nickname
            userData.add(newTable)
        }
        userTableDao?.insertOrReplaceInTx(userData)
        if(userCache.isNullOrEmpty()) {
            userCache = userTableDao?.queryBuilder()?.list()
        }

    }

    fun updateChatRelationRow(chatItem :ChatRelationTable) {
        try {
            chatRelationDao?.update(chatItem)
        } catch (e:Exception){
        }

    }

    fun deleteBaseUser(uid: String) {

        baseUserDao?.queryBuilder()?.where(
                BaseUserBeanDao.Properties.Uid.eq(uid)
        )?.buildDelete()?.executeDeleteWithoutDetachingEntities()

    }

    /**
     * The delete and the insert are separate steps. A failure after the delete leaves the table
     * empty.
     */
    fun replaceBlackList(blacklist: List<BlackListBean>) {
        try {
            deleteAll(blackListDao)
            blackListDao?.insertOrReplaceInTx(blacklist)
        } catch (e:Exception){
        }
    }

    /**
     * Clamps each recent row's unread count to the number of messages stored for its type + id.
     * Example: 12 unread with 5 stored messages becomes 5.
     */
    fun refreshUnread() {
    getRecentChats(null)?.let {
                val recentlist = it.filterNot {
                    it.type == null || it.content_type == null
                }

            recentlist.filter{
                it.unread_count > 0

            }.forEach {
                val msgs = getMsgsByKey("${it.type}${it.id}")?.size ?: 0
                //会话未读数大于本地消息数时,以本地消息数为准
                if (it.unread_count > msgs) {
                    it.unread_count = msgs
                    // Passing the row itself as afterTable writes it back with its rowId, listId
                    // and updateTime, and with topTime recomputed. A RecentChatHolder is posted
                    // for it.
                    updateRecentFromId("${it.type}${it.id}", 0, it, false, null)
                }

            }
        }
    }

    /**
     * 根据mid批量删除消息(收回和删除消息)
     */
    fun deleteMsgs(mids:List<String>): Unit {
        // The mids are logged before the delete. Recent-row previews and counts are left to
        // revokeMsg.
        try {
            LogUtils.saveLog("DbDao deleteFromMid ${mids.joinToString (",")}", System.currentTimeMillis())
            msgDao?.queryBuilder()
                    ?.where(MsgBeanDao.Properties.Mid.`in`(mids))
                    ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (e:Exception){
        }
    }

    /**
     * A null uid returns without writing. Older rows for the uid are deleted first, so one row
     * remains.
     */
    fun addBlackList(blacklistUser: BlackListBean) {
        try {
            val uid = blacklistUser.uid ?: return
            deleteBlackList(uid)
            blackListDao?.insertOrReplace(blacklistUser)
        } catch (e:Exception){
        }
    }

    /**
     * 收回消息,更新会话内容及未读数量
     */
    fun revokeMsg(id: String, msgIdList:List<String>?) {
        // Expects exactly one recent row for id; with none or several, singleOrNull gives null and
        // nothing changes. revokeCount is how many revoked mids were received after readMid,
        // capped by the unread count.
        try {
            val recentBean  = recentChatDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.ListId.eq(id))?.list()?.singleOrNull()
            recentBean?.let {
                val revokeCount = countNewMsgs(id,it.unread_count, msgIdList,it.readMid)
                LogHelper.log("Kelvane", "revokeCount  $revokeCount")
                // The preview is refreshed from the message whose mid the row shows. If that
                // message is gone, nothing is written.
                val beRevokeMsg = msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.eq(recentBean.mid))?.list()?.singleOrNull()
                beRevokeMsg?.let {
                    recentBean.content = beRevokeMsg.content
                    recentBean.content_type = beRevokeMsg.content_type
                    if(recentBean.unread_count > 0) {
                        recentBean.unread_count = recentBean.unread_count - revokeCount
                    }
                    // Unread is clamped at zero. Example: 3 unread with 2 revoked gives 1, and 1
                    // unread with 2 revoked gives 0.
                    if(recentBean.unread_count < 0)
                        recentBean.unread_count = 0
                    recentChatDao?.update(recentBean)
                }
            }
        } catch (e:Exception){
        }
    }

    fun deleteMsgByMid(mid: String) {
        try {
            msgDao?.queryBuilder()
                    ?.where(MsgBeanDao.Properties.Mid.eq(mid))
                    ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (e:Exception) {
            LogUtils.saveLog("DbDao deleteFromMid ${e.message}", System.currentTimeMillis())
        }
    }

    fun insertChatRelation(chatItem: ChatRelationTable) {
        try {
            chatRelationDao?.insertOrReplace(chatItem)
        } catch (e:Exception){
        }

    }

    /**
     * 将所有发送出去等待回执的消息置为失败
     */
    fun markSendingFailed(): Unit {
        // Each row with msgStatus 1 is set to 2, and the batch is written in one transaction.
        val msgs = msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.MsgStatus.eq(1))?.list()
        if(msgs!= null) {
            msgDao?.run {
                msgs.forEach {
                    it.msgStatus = 2
                }
                updateInTx(msgs)
            }
        }
    }

    fun deleteMsgsByKey(key: String) {
        msgDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Key.eq(key))
                ?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 安全批插入
     */
    fun insertMsgsTx(list: List<MsgBean>?) {
        // A plain insert is used while the database is open. When it is closed, the batch is only
        // logged, not stored. If the insert throws, the list is retried as an upsert and the
        // outcome is logged.
        try {
            if(list!= null && list.isNotEmpty() && database?.isOpen == true) {
                msgDao?.insertInTx(list)
            } else if (list!= null && list.isNotEmpty()) {
                LogUtils.saveLog("DBDao insertChatTx  存储数据异常${list.size} ${database?.isOpen} ",System.currentTimeMillis())
            }


        } catch (e:Exception) {
            try {
                if(list!= null && list.isNotEmpty())
                    msgDao?.insertOrReplaceInTx(list)
                LogUtils.saveLog("DBDao insertChatTx异常,切insertOrReplaceInTx:${e.message} ",System.currentTimeMillis())
            } catch (e:Exception) {
                LogUtils.saveLog("DBDao insertOrReplaceInTx 异常${e.message} ",System.currentTimeMillis())
            }

        }

    }

    fun updateCollection(collection:CollectionMsgBean): Unit {
        try {
            collectionMsgDao?.update(collection)
        } catch (e:Exception) {
        }
    }

    fun deleteGroupDetails(gid :String) {
        try {
            groupDetailsDao?.queryBuilder()?.where(GroupDetailsBeanDao.Properties.Gid.eq(gid))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (e:java.lang.Exception) {

        }

    }

    fun insertEmoji(cached:EmojiCachedBean?) {
        try {
            emojiCachedDao?.insertOrReplace(cached)
        } catch (e:Exception){
        }
    }

    fun updateBaseUser(
            baseUser: BaseUserBean
    ) {
        try {
            baseUserDao!!.update(baseUser)
        } catch (e:Exception) {
        }

    }

    fun deleteGroupUser(key:String, id: String) {
        groupUserDao?.queryBuilder()
            ?.where(GroupUserTableDao.Properties.Key.eq(key), GroupUserTableDao.Properties.GidUid.eq(id))
            ?.buildDelete()
            ?.executeDeleteWithoutDetachingEntities()
    }

    fun replaceEmojis(list: List<EmojiCachedBean>?) {
        try {
            deleteAll(emojiCachedDao)
            emojiCachedDao?.insertOrReplaceInTx(list)

        } catch (e:Exception){
        }
    }

    /**
     * Runs updateFromNameRemark on a new thread. insertMsg calls this for ordinary group messages.
     */
    fun updateGroupMsgsNickname(uid: String, gid:String, nickName:String?) {
        Thread {
            updateFromNameRemark(this,gid, uid, nickName)
        }.start()
    }

    fun deleteLabel(labelId: Int) {
        runCatching {
            labelListDao?.queryBuilder()?.where(LabelListDao.Properties.Label_id.eq(labelId))
                ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        }
    }

    fun replaceBaseUsers(list: List<BaseUserBean>) {
        runCatching {
            baseUserDao?.insertOrReplaceInTx(list)
        }
    }

    fun deleteEmojis(emojiId: List<Int>) {
        try {
            emojiCachedDao?.queryBuilder()?.where(EmojiCachedBeanDao.Properties.Id.`in`(emojiId))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (e:Exception){
        }
    }

    /**
     * Only the avatar propagates, into the cached UserTable and through it into stored messages.
     * The user table row itself is not written here. The base-user row is then upserted.
     */
    fun updateUserFromBase(baseUserEntity: BaseUserBean) {
        try {
            //先更新用户缓存
            val userTable = getUserTableByUid(baseUserEntity.uid)
            userTable?.let {
                if (baseUserEntity.avatar != userTable.avatar) {
                    userTable.avatar = baseUserEntity.avatar
                    updateUserInMsgsAsync(baseUserEntity.uid, userTable)
                }
            }
            baseUserDao!!.insertOrReplace(baseUserEntity)
        } catch (e:java.lang.Exception) {
        }
    }

    fun updateUserInMsgsAsync(uid: String, table: UserTable): Unit {
        Thread {
            updateUserInMsgs(this, uid,table)
        }.start()
    }

    fun deleteMsgsInTx(msgs: MutableList<MsgBean>) {
        try {
            msgDao!!.deleteInTx(msgs)
        } catch (e:Exception) {
        }
    }

    /**
     * An existing group keeps its stored id, so the update targets that row, and its
     * nearbyNoticeMid is carried over. A new group is inserted.
     */
    fun saveGroupDetails(data: GroupDetailsBean) {
        try {
            val dbGroupData = getGroupDetailsByGid(data.gid)
            dbGroupData?.let{
                data.id = dbGroupData.id
                data.nearbyNoticeMid = dbGroupData.nearbyNoticeMid
                groupDetailsDao?.updateInTx(data)
            }?:run{
                groupDetailsDao?.insertOrReplace(data)
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
