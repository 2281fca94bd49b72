/*
 * Works in three passes over the listed DAOs. First, tableExists decides which tables to snapshot,
 * and each one found is copied into a connection-scoped temporary table. Next, the listener drops
 * and recreates the schema. Last, columnInfo reads the column lists of both copies to build one
 * INSERT … SELECT per snapshot table. Only tables named in the copied list are restored, so a
 * table that is new in the schema stays empty.
 */
package app.db.migration;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Rebuilds the tables of the given DAOs under their current schema and keeps their rows: each
 * existing table is copied to a temporary table, the listener drops and recreates all tables, and
 * the columns that exist in both are copied back. A NOT NULL column that the old table lacks gets
 * 0 (or an empty text), since SQLite would refuse a null there.
 */
public final class TableMigrator {

    /**
     * Appended to the table name, so table USER is copied to USER_MIGRATION_TEMP.
     */
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    /**
     * migrate calls onDropAllTables before onCreateAllTables, and passes true to both.
     */
    public interface RecreateTablesListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private TableMigrator() {
    }

    @SafeVarargs
    public static void migrate(Database db, RecreateTablesListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> copied = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            // A DAO whose table is not in the database yet, such as a new entity, has nothing to
            // keep.
            if (!tableExists(db, table)) {
                continue;
            }
            String temp = table + TEMP_SUFFIX;
            // Clears a temporary copy that may remain on this connection, since CREATE TABLE AS
            // would fail on an existing name.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            // CREATE TABLE AS copies rows and column names but no constraints, so only the names
            // of the temporary copy are used later.
            db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
            copied.add(table);
        }

        // The snapshots live in the temp schema under suffixed names, so dropping the main tables
        // leaves them intact.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, true);

        for (String table : copied) {
            String temp = table + TEMP_SUFFIX;
            Map<String, ColumnInfo> oldColumns = columnInfo(db, temp);
            List<String> into = new ArrayList<>();
            List<String> select = new ArrayList<>();
            for (Map.Entry<String, ColumnInfo> column : columnInfo(db, table).entrySet()) {
                String name = column.getKey();
                if (oldColumns.containsKey(name)) {
                    into.add("\"" + name + "\"");
                    select.add("\"" + name + "\"");
                } else if (column.getValue().notNull && !column.getValue().pk) {
                    into.add("\"" + name + "\"");
                    select.add(column.getValue().text ? "''" : "0");
                }
            }
            // When the tables share no columns and no required new column exists, no INSERT runs
            // and the rows are not restored.
            if (!into.isEmpty()) {
                db.execSQL("INSERT INTO \"" + table + "\" (" + TextUtils.join(",", into) + ") SELECT "
                        + TextUtils.join(",", select) + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            // COUNT(*) always yields one row, and sqlite_master lists main-schema tables only, not
            // temporary ones.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static final class ColumnInfo {
        boolean notNull;
        boolean pk;
        boolean text;
    }

    private static Map<String, ColumnInfo> columnInfo(Database db, String table) {
        Map<String, ColumnInfo> result = new LinkedHashMap<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int notNullIndex = cursor.getColumnIndexOrThrow("notnull");
            int pkIndex = cursor.getColumnIndexOrThrow("pk");
            while (cursor.moveToNext()) {
                ColumnInfo info = new ColumnInfo();
                info.notNull = cursor.getInt(notNullIndex) != 0;
                info.pk = cursor.getInt(pkIndex) != 0;
                // Only a declared type of exactly TEXT counts, so a VARCHAR column would be filled
                // with 0.
                info.text = "TEXT".equalsIgnoreCase(cursor.getString(typeIndex));
                result.put(cursor.getString(nameIndex), info);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
