package app.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.db.migration.TableMigrator;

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
import com.jalroLia.serveros.db.RecentChatListTable;
import com.jalroLia.serveros.entity.msg.RecentChatBean;

import chat.database.ChatDaoMaster;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserOpenHelper extends ChatDaoMaster.BaseOpenHelper {
    public UserOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onOpen(Database db) {
        super.onOpen(db);
        try {
            // WAL lets readers run while a write is open, and NORMAL syncs less often per commit.
            // Any failure is swallowed so that opening still succeeds.
            db.execSQL("PRAGMA journal_mode=WAL;");
            db.execSQL("PRAGMA synchronous=NORMAL;");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-ifs, so an upgrade from 3 to 7 runs all three in
        // order. This first one tests only oldVersion and rebuilds the listed tables through the
        // DAO master's create and drop hooks.
        if (oldVersion < 4) {
            TableMigrator.migrate(db, new TableMigrator.RecreateTablesListener() {
                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    ChatDaoMaster.createAllTables(db, ifNotExists);
                }

                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    ChatDaoMaster.dropAllTables(db, ifExists);
                }
            },
                    MsgBeanDao.class,
                    GroupDetailsBeanDao.class,
                    GroupMemberTableDao.class,
                    GroupUserTableDao.class,
                    ChatRelationTableDao.class,
                    CollectionMsgBeanDao.class,
                    RecentChatListTableDao.class,
                    UserTableDao.class,
                    EmojiCachedBeanDao.class,
                    SocketEventBeanDao.class,
                    BaseUserBeanDao.class,
                    LabelListDao.class
            );
        }
        // Example: going from 4 to 6 runs only this step. Going from 5 to 7 skips it and runs the
        // version 7 step.
        if (oldVersion < 5 && newVersion >= 5) {
            migrateRecentList(db);
        }
        if (oldVersion < 7 && newVersion >= 7) {
            // true adds IF NOT EXISTS, so a table that is already there is left alone.
            BlackListBeanDao.createTable(db, true);
            // Adding a NOT NULL column needs a DEFAULT, and existing rows take the value 0.
            addColumnIfMissing(db, "msgTable", "IS_BLACK", "INTEGER NOT NULL DEFAULT 0");
            addColumnIfMissing(db, "msgTable", "BE_BLACK", "INTEGER NOT NULL DEFAULT 0");
        }
    }

    public static void addColumnIfMissing(Database db, String table, String column, String definition) {
        boolean exists = false;
        // table_info returns one row per column. Its name field is compared without case because
        // SQLite column names are case-insensitive.
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    exists = true;
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        if (!exists) {
            // This runs only when no column matched, which avoids SQLite's duplicate-column error
            // on a repeated upgrade.
            db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\" " + definition);
        }
    }

    // Adds any missing recentList columns, then moves the legacy serialized bean of each row into them
    // and derives type and id from the list id prefix.
    public static void migrateRecentList(Database db) {
        // The DaoConfig lists every property column of the recentList DAO. It is also used below
        // to build the DAO.
        DaoConfig config = new DaoConfig(db, RecentChatListTableDao.class);
        Set<String> existingColumns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"recentList\")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existingColumns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }

        // Each missing column must exist before loadAll, which selects all DAO columns. String
        // properties become nullable TEXT and every other type becomes INTEGER NOT NULL DEFAULT 0,
        // so old rows get a value.
        for (Property property : config.properties) {
            if (!existingColumns.contains(property.columnName)) {
                String type = property.type == String.class ? "TEXT" : "INTEGER NOT NULL DEFAULT 0";
                db.execSQL("ALTER TABLE \"recentList\" ADD COLUMN \"" + property.columnName + "\" " + type);
            }
        }

        RecentChatListTableDao dao = new RecentChatListTableDao(config);
        SerializableConverter<RecentChatBean> converter = new SerializableConverter<>();
        // All rows are loaded into memory, and each is written back after it is filled in.
        for (RecentChatListTable row : dao.loadAll()) {
            RecentChatBean bean = null;
            // A failed deserialization usually returns null. The catch handles exceptions thrown
            // out of the converter, such as a bad Base64 string, so one broken row does not stop
            // the loop.
            try {
                bean = converter.convertToEntityProperty(row.getLegacyBean());
            } catch (RuntimeException e) {
                Log.w("UserOpenHelper", "Invalid legacy recentList row " + row.getRowId(), e);
            }
            if (bean != null) {
                row.restoreLegacy(bean);
            } else if (row.getLegacyBean() != null) {
                Log.w("UserOpenHelper", "Cannot decode legacy recentList row " + row.getRowId());
            }
            String id = row.getListId();
            if (id != null) {
                // Example: "group42" gives type "group" and id "42"; "friend7" gives "friend" and
                // "7". Any other prefix leaves both untouched.
                String type = id.startsWith("friend") ? "friend" : id.startsWith("group") ? "group" : null;
                if (type != null) {
                    // Values already present are kept, so only empty fields are filled.
                    if (row.getType() == null) row.setType(type);
                    if (row.getId() == null) row.setId(id.substring(type.length()));
                }
            }
            // Every row is updated, even when nothing changed.
            dao.update(row);
        }
    }
}
