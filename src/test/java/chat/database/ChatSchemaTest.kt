/*
 * Checks the greenDAO chat schema under Robolectric in two ways. Rows written through the message
 * and recent-chat DAOs must read back unchanged by query, and a hand-built version-6 database must
 * be upgraded in place when UserOpenHelper opens it. ChatDaoMaster both creates the tables and
 * opens sessions, while columns() reads column names straight from SQLite.
 */
package chat.database

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import android.content.Context
import app.db.UserOpenHelper
import com.greendao.gen.BlackListBeanDao
import com.greendao.gen.MsgBeanDao
import com.greendao.gen.RecentChatListTableDao
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.entity.BlackListBean
import com.jalroLia.serveros.entity.msg.MsgBean
import org.greenrobot.greendao.database.StandardDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatSchemaTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun columns(db: SQLiteDatabase, table: String): List<String> =
        db.rawQuery("PRAGMA table_info(\"$table\")", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("name")) else null }.toList()
        }

    @Test
    fun messageAndRecentRowsRoundTripThroughTheirDaos() {
        val helper = UserOpenHelper(context, null)
        val session = ChatDaoMaster(helper.writableDb).newSession()

        val msg = MsgBean().apply {
            key = "friend42"; mid = "m1"; content = "hello"; from = "42"; sub_type = "txt"
            timestamp = 1700000000; msgStatus = 2; isRead = true; isVoicePlay = false; isBlack = 1
        }
        val msgId = session.msgBeanDao.insert(msg)
        // The check relies on insert writing the generated key back into msg as well as returning
        // it.
        assertEquals(msgId, msg.id)
        // detachAll clears the DAO's identity scope, so the query builds a new entity from the
        // stored row. Without it the query would hand back msg itself, which would pass every
        // check below without reading the database.
        session.msgBeanDao.detachAll()
        val read = session.msgBeanDao.queryBuilder()
            .where(MsgBeanDao.Properties.Key.eq("friend42"), MsgBeanDao.Properties.IsRead.eq(true)).unique()
        assertNotNull(read)
        assertEquals(msgId, read.id)
        assertEquals("m1", read.mid)
        assertEquals("hello", read.content)
        assertEquals("txt", read.sub_type)
        assertEquals(1700000000, read.timestamp)
        assertEquals(2, read.msgStatus)
        assertTrue(read.isRead)
        assertFalse(read.isVoicePlay)
        assertEquals(1, read.isBlack)

        val recent = RecentChatListTable().apply {
            listId = "group7"; updateTime = 1234567890123L; role = 5; isRemind = true
            type = "group"; id = "7"; draft = "draft"; topTime = 99L
        }
        val rowId = session.recentChatListTableDao.insert(recent)
        session.recentChatListTableDao.detachAll()
        val row = session.recentChatListTableDao.queryBuilder()
            .where(RecentChatListTableDao.Properties.ListId.eq("group7")).unique()
        assertEquals(rowId, row.rowId)
        assertEquals(1234567890123L, row.updateTime)
        assertEquals(5, row.role)
        assertTrue(row.isRemind)
        assertFalse(row.isReadAudio)
        assertEquals("7", row.id)
        assertEquals("draft", row.draft)
        assertEquals(99L, row.topTime)
        helper.close()
    }

    @Test
    fun upgradeFromSixAddsBlackColumnsAndBlacklistTable() {
        val name = "upgrade-test.db"
        // Starting with no file keeps a database left by an earlier run from entering the test at
        // a newer version.
        context.deleteDatabase(name)
        // A version-6 database: today's schema less the blacklist table and the two msgTable
        // columns that version 7 brought.
        val old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile?.mkdirs() }, null)
        ChatDaoMaster.createAllTables(StandardDatabase(old), false)
        val sql = old.rawQuery("SELECT sql FROM sqlite_master WHERE name = 'msgTable'", null)
            .use { it.moveToFirst(); it.getString(0) }
        old.execSQL("DROP TABLE \"msgTable\"")
        old.execSQL("DROP TABLE \"blacklistTable\"")
        // The regex strips each ", "IS_BLACK" INTEGER NOT NULL" clause, and BE_BLACK's, with the
        // whitespace around it. The rebuilt msgTable then matches today's except for those two
        // columns.
        old.execSQL(sql.replace(Regex(",\\s*\"(IS_BLACK|BE_BLACK)\" INTEGER NOT NULL\\s*"), ""))
        assertFalse(columns(old, "msgTable").contains("IS_BLACK"))
        // In table_info, field 3 is notnull and field 1 is the name. Nullable columns become empty
        // strings and are filtered out, leaving only the columns the insert must fill.
        val notNull = old.rawQuery("PRAGMA table_info(\"msgTable\")", null).use { c ->
            generateSequence {
                if (c.moveToNext()) c.getString(1).takeIf { c.getInt(3) == 1 } ?: "" else null
            }.filter { it.isNotEmpty() }.toList()
        }
        // Values pair with cols by position: "friend1" for KEY, "old-mid" for MID, then 0 for each
        // NOT NULL column.
        val cols = listOf("KEY", "MID") + notNull
        old.execSQL(
            "INSERT INTO msgTable (" + cols.joinToString { "\"$it\"" } + ") VALUES (" + cols.joinToString { "?" } + ")",
            (listOf<Any>("friend1", "old-mid") + notNull.map { 0 }).toTypedArray()
        )
        // With user_version 6, opening through UserOpenHelper finds a version below SCHEMA_VERSION
        // and runs the upgrade, as the assertions that follow confirm.
        old.version = 6
        old.close()

        val helper = UserOpenHelper(context, name)
        val db = helper.writableDb
        val raw = db.rawDatabase as SQLiteDatabase
        assertEquals(ChatDaoMaster.SCHEMA_VERSION, raw.version)
        assertTrue(columns(raw, "msgTable").containsAll(listOf("IS_BLACK", "BE_BLACK")))
        assertTrue(columns(raw, "blacklistTable").contains("UID"))

        val session = ChatDaoMaster(db).newSession()
        val kept = session.msgBeanDao.queryBuilder().where(MsgBeanDao.Properties.Mid.eq("old-mid")).unique()
        assertEquals("friend1", kept.key)
        assertEquals(0, kept.isBlack)
        assertEquals(0, kept.beBlack)

        session.blackListBeanDao.insert(BlackListBean(null, "u9", "nick", null, null, true))
        val black = session.blackListBeanDao.queryBuilder().where(BlackListBeanDao.Properties.Uid.eq("u9")).unique()
        assertTrue(black.is_friend)
        helper.close()
    }
}
