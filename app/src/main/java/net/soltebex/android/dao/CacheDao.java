/*
 * Stores per-record key/value states in a SQLite cache database, next to record and metadata
 * tables that are only queried here. A single shared instance owns the helper, and every query or
 * write locks on the database object it returns. Date states are written by setStateDateValue and
 * read back by getStateDateValue as text in one shared format, which is locked separately.
 */
package net.soltebex.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.Identifier;

public class CacheDao {

    /**
     * Formats dates as year-month-day hours:minutes:seconds in GMT, so milliseconds are lost when
     * a Date is stored and read back. Shared by all threads and guarded by synchronizing on it,
     * because SimpleDateFormat keeps mutable state while parsing or formatting.
     */
    public static final SimpleDateFormat MYSQL_FORMAT;

    private static final String DB_TABLE_CACHE_STRUCTS = "cache_records";
    private static final String DB_TABLE_CACHE_FIELDS = "cache_record_fields";
    private static final String DB_TABLE_CACHE_LISTS = "cache_record_lists";
    private static final String DB_TABLE_CACHE_METADATA = "cache_record_metadata";
    private static final String DB_TABLE_RECORDS_STATES = "cache_records_states";

    static {
        MYSQL_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        MYSQL_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static final CacheDao INSTANCE = new CacheDao();

    public static final CacheDao getInstance() {
        return INSTANCE;
    }

    private static class CacheSQLiteOpenHelper extends SQLiteOpenHelper {

        CacheSQLiteOpenHelper() {
            // Schema version 7 (version 6 lacked the records and metadata tables). Any upgrade drops
            // the cache tables and recreates through onCreate.
            super(DiaappApplication.getInstance().getApplicationContext(), "diaapp_cache.db", null, 7);
        }

        @Override
        public void onCreate(final SQLiteDatabase poDatabase) {
            // The records and their metadata, read by isEmpty and getOfflineRecordIdentifiers.
            poDatabase.execSQL("CREATE TABLE " + DB_TABLE_CACHE_STRUCTS + " (id TEXT NOT NULL);");
            poDatabase.execSQL("CREATE UNIQUE INDEX " + DB_TABLE_CACHE_STRUCTS + "_id_idx ON " + DB_TABLE_CACHE_STRUCTS + " (id);");
            poDatabase.execSQL("CREATE TABLE " + DB_TABLE_CACHE_METADATA + " ("
                    + "struct_rowid INTEGER NOT NULL,"
                    + "name TEXT NOT NULL,"
                    + "value TEXT"
                    + ");");
            poDatabase.execSQL("CREATE UNIQUE INDEX " + DB_TABLE_CACHE_METADATA + "_name_idx ON " + DB_TABLE_CACHE_METADATA + " (struct_rowid, name);");
            // IF NOT EXISTS keeps an existing states table and its rows across upgrades.
            poDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_RECORDS_STATES + " ("
                    + "remoteid TEXT NOT NULL,"
                    + "stateKey TEXT NOT NULL,"
                    + "stateValue TEXT NOT NULL"
                    + ");");
            poDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + DB_TABLE_RECORDS_STATES + "_name_idx ON " + DB_TABLE_RECORDS_STATES + " (remoteid, stateKey);");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase poDatabase, final int piOldVersion, final int piNewVersion) {
            poDatabase.execSQL("DROP INDEX IF EXISTS " + DB_TABLE_CACHE_STRUCTS + "_id_idx;");
            poDatabase.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CACHE_STRUCTS + ";");
            // The field and list tables are never created by onCreate; they are only dropped here
            // when a database still has them.
            poDatabase.execSQL("DROP INDEX IF EXISTS " + DB_TABLE_CACHE_FIELDS + "_name_idx;");
            poDatabase.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CACHE_FIELDS + ";");
            poDatabase.execSQL("DROP INDEX IF EXISTS " + DB_TABLE_CACHE_LISTS + "_parent_idx;");
            poDatabase.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CACHE_LISTS + ";");
            // A database at version 2 or later also has its metadata index and table dropped
            // before onCreate recreates them.
            if (piOldVersion >= 2) {
                poDatabase.execSQL("DROP INDEX IF EXISTS " + DB_TABLE_CACHE_METADATA + "_name_idx;");
                poDatabase.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CACHE_METADATA + ";");
            }
            onCreate(poDatabase);
        }

        public SQLiteDatabase getDatabase() throws SQLiteException {
            return getWritableDatabase();
        }

    }

    private final CacheSQLiteOpenHelper coDBManager = new CacheSQLiteOpenHelper();

    private CacheDao() {
    }

    @Override
    protected void finalize() throws Throwable {
        coDBManager.getDatabase().close();
        super.finalize();
    }

    public boolean isEmpty() {
        boolean lbEmpty = false;
        final SQLiteDatabase loDatabase = coDBManager.getDatabase();
        // The helper hands back the same open database object on each call, so the methods of this
        // class that lock it run one at a time.
        synchronized (loDatabase) {
            Cursor loCursor = null;
            try {
                // The inner query yields the first rowid or NULL, so the outer one returns 1 when
                // a record exists and 0 when the table is empty; only 0 sets the result to true.
                loCursor = loDatabase.rawQuery("SELECT (SELECT rowid FROM " + DB_TABLE_CACHE_STRUCTS + " LIMIT 1) IS NOT NULL", null);
                if (loCursor.moveToNext()) {
                    if (loCursor.getInt(0) == 0) {
                        lbEmpty = true;
                    }
                }
            } finally {
                if (loCursor != null) {
                    loCursor.close();
                }
            }
        }
        return lbEmpty;
    }

    public IIdentifier[] getOfflineRecordIdentifiers() {
        final SQLiteDatabase loDatabase = coDBManager.getDatabase();
        synchronized (loDatabase) {
            Cursor loCursor = null;
            try {
                // Picks records whose metadata row named offline has the value 1, joining on the
                // record rowid stored in struct_rowid.
                loCursor = loDatabase.rawQuery(
                        "SELECT id FROM " + DB_TABLE_CACHE_STRUCTS + " s, " + DB_TABLE_CACHE_METADATA + " m WHERE m.name='offline' AND m.value=1 AND s.rowid=m.struct_rowid",
                        null);
                final ArrayList<IIdentifier> loIds = new ArrayList<IIdentifier>();
                while (loCursor.moveToNext()) {
                    try {
                        // Ids that fail to parse are skipped, so the array can be shorter than the
                        // number of matching rows.
                        loIds.add(Identifier.parseURI(loCursor.getString(0)));
                    } catch (final ParseException leParse) {
                        // Identifiant invalide, on l'ignore
                    }
                }
                return loIds.toArray(new IIdentifier[loIds.size()]);
            } finally {
                if (loCursor != null) {
                    loCursor.close();
                }
            }
        }
    }

    public String getStateValue(final IIdentifier poId, final String pSKey) {
        final SQLiteDatabase loDatabase = coDBManager.getDatabase();
        synchronized (loDatabase) {
            Cursor loCursor = null;
            try {
                // The stored key joins the connector prefix and the id with nothing between them,
                // and String.valueOf turns a null state key into the text null before matching.
                loCursor = loDatabase.query(DB_TABLE_RECORDS_STATES, new String[]{"stateValue"},
                        "remoteid=? AND stateKey=?",
                        new String[]{poId.getConnectorPrefix() + poId.getId(), String.valueOf(pSKey)},
                        null, null, null);
                // The unique index on remoteid and stateKey allows at most one row, so the first
                // row is the value; no row gives null.
                if (loCursor.moveToNext()) {
                    return loCursor.getString(0);
                } else {
                    return null;
                }
            } finally {
                if (loCursor != null) {
                    loCursor.close();
                }
            }
        }
    }

    public Date getStateDateValue(final IIdentifier poId, final String pSKey) throws ParseException {
        // A missing state gives null; a stored text that does not match the format makes parse
        // throw ParseException to the caller.
        final String lSValue = getStateValue(poId, pSKey);
        if (lSValue == null) {
            return null;
        } else {
            synchronized (MYSQL_FORMAT) {
                return MYSQL_FORMAT.parse(lSValue);
            }
        }
    }

    public void setStateValue(final IIdentifier poId, final String pSKey, final String pSValue) {
        // On stocke le nouvel état
        final ContentValues loInsertValues = new ContentValues();
        loInsertValues.clear();
        // Uses the same composite remote id as getStateValue, so values written here are found
        // there.
        loInsertValues.put("remoteid", poId.getConnectorPrefix() + poId.getId());
        loInsertValues.put("stateKey", pSKey);
        loInsertValues.put("stateValue", pSValue);

        final SQLiteDatabase loDatabase = coDBManager.getDatabase();
        synchronized (loDatabase) {
            // The transaction commits only when setTransactionSuccessful is reached; otherwise
            // endTransaction rolls the write back.
            loDatabase.beginTransaction();
            try {
                // Replace covers both a new key and an existing one, even if another thread
                // stores the same key at once.
                loDatabase.replace(DB_TABLE_RECORDS_STATES, null, loInsertValues);
                loDatabase.setTransactionSuccessful();
            } finally {
                loDatabase.endTransaction();
            }
        }
    }

    public void setStateDateValue(final IIdentifier poId, final String pSKey, final Date poValue) {
        final String lSDate;
        synchronized (MYSQL_FORMAT) {
            // Formatting happens under the formatter lock, and the text is then stored through
            // setStateValue, which takes the database lock, so the two locks are never held
            // together.
            lSDate = MYSQL_FORMAT.format(poValue);
        }
        setStateValue(poId, pSKey, lSDate);
    }

}
