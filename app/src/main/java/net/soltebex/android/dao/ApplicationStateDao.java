/*
 * Keeps one counter per notification id in a SQLite database owned by a single shared instance.
 * Each counter method opens the database through the helper, reads or writes the notifications
 * table, and closes it again before returning.
 */
package net.soltebex.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import net.soltebex.android.app.DiaappApplication;

public class ApplicationStateDao {

	private static final String DB_TABLE_NOTIFICATIONS = "notifications";
	private static final String DB_TABLE_TIMED_SERVICES = "timedservices";

	/**
	 * Built at class initialization together with its helper, whose constructor reads the
	 * application context from DiaappApplication, so that instance must exist before this class is
	 * first used.
	 */
	private static final ApplicationStateDao INSTANCE = new ApplicationStateDao();

	public static final ApplicationStateDao getInstance() {
		return INSTANCE;
	}

	private static class ApplicationStateSQLiteOpenHelper extends SQLiteOpenHelper {

		ApplicationStateSQLiteOpenHelper() {
			super(DiaappApplication.getInstance().getApplicationContext(), "diaapp_state.db", null, 4);
		}

		@Override
		public void onCreate(final SQLiteDatabase poDatabase) {
			// A new database replays every step in order, so it ends with notifications holding
			// only id and eltcount, because step 4 drops and recreates the table that step 2 made.
			onCreateV2(poDatabase);
			onCreateV3(poDatabase);
			onCreateV4(poDatabase);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase poDatabase, final int piOldVersion, final int piNewVersion) {
			// Runs each missing step once; for example, a stored version 2 runs steps 3 and 4.
			for (int i = piOldVersion + 1; i <= piNewVersion; ++i) {
				switch (i) {
					case 0:
					case 1:
					case 2:
						onCreateV2(poDatabase);
						break;
					case 3:
						onCreateV3(poDatabase);
						break;
                    case 4:
                        onCreateV4(poDatabase);
                        break;
				}
			}
		}

		private void onCreateV2(final SQLiteDatabase poDatabase) {
			poDatabase.execSQL("CREATE TABLE " + DB_TABLE_NOTIFICATIONS + " ("
					+ "id INT NOT NULL UNIQUE,"
					+ "timestamp INT NOT NULL,"
					+ "updated INT NOT NULL,"
					+ "eltcount INT NOT NULL"
					+ ");");
			poDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + DB_TABLE_NOTIFICATIONS + "_id_idx ON " + DB_TABLE_NOTIFICATIONS + " (id);");
		}

		private void onCreateV3(final SQLiteDatabase poDatabase) {
			poDatabase.execSQL("CREATE TABLE " + DB_TABLE_TIMED_SERVICES + " ("
					+ "id TEXT NOT NULL UNIQUE,"
					+ "timestamp INT NOT NULL"
					+ ");");
			poDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + DB_TABLE_TIMED_SERVICES + "_id_idx ON " + DB_TABLE_TIMED_SERVICES + " (id);");
		}

        private void onCreateV4(final SQLiteDatabase poDatabase) {
            // Dropping the table discards every stored count, so after an upgrade to version 4
            // each notification starts again from 1.
            poDatabase.execSQL("DROP INDEX IF EXISTS " + DB_TABLE_NOTIFICATIONS + "_id_idx");
            poDatabase.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NOTIFICATIONS);
            poDatabase.execSQL("CREATE TABLE " + DB_TABLE_NOTIFICATIONS + " ("
                    + "id INT NOT NULL UNIQUE,"
                    + "eltcount INT NOT NULL"
                    + ");");
            poDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + DB_TABLE_NOTIFICATIONS + "_id_idx ON " + DB_TABLE_NOTIFICATIONS + " (id);");
        }

		public SQLiteDatabase getDatabase() throws SQLiteException {
			return getWritableDatabase();
		}

	}

	private final ApplicationStateSQLiteOpenHelper coDBManager = new ApplicationStateSQLiteOpenHelper();

	private ApplicationStateDao() {
	}

	@Override
	protected void finalize() throws Throwable {
		coDBManager.getDatabase().close();
		super.finalize();
	}

    public int incrementNotificationsCount(final int piNotificationId) {
		final SQLiteDatabase loDatabase = coDBManager.getDatabase();
		Cursor loCursor = null;
		try {
			// A missing row yields 1; otherwise the stored value plus one is used, so 3 becomes 4.
			loCursor = loDatabase.query(DB_TABLE_NOTIFICATIONS, new String[]{"eltcount"}, "id=" + piNotificationId, null, null, null, null);
			final int liCount;
			if (loCursor.moveToFirst()) {
                liCount = loCursor.getInt(0) + 1;
            } else {
                liCount = 1;
            }

            // The cursor is closed and cleared before writing, so the finally block does not close
            // it a second time.
            loCursor.close();
            loCursor = null;

            final ContentValues loUpdateValues = new ContentValues();
            loUpdateValues.put("eltcount", liCount);
            // An update that touches no row means the id is new, so the id is added to the same
            // values and a row is inserted.
            if (loDatabase.update(DB_TABLE_NOTIFICATIONS, loUpdateValues, "id=" + piNotificationId, null) == 0) {
				loUpdateValues.put("id", piNotificationId);
				loDatabase.insert(DB_TABLE_NOTIFICATIONS, null, loUpdateValues);
			}
            return liCount;
		} finally {
			if (loCursor != null) {
				loCursor.close();
			}
			loDatabase.close();
		}
	}

	public void clearNotificationsCount(final int piNotificationId) {
		final ContentValues loUpdateValues = new ContentValues();
		loUpdateValues.put("eltcount", 0);

		final SQLiteDatabase loDatabase = coDBManager.getDatabase();
		try {
			// Only non-zero counters are reset, and no row is inserted for an unknown id; either
			// way, the next increment returns 1.
			loDatabase.update(DB_TABLE_NOTIFICATIONS, loUpdateValues, "id=" + piNotificationId + " and eltcount != 0", null);
		} finally {
			loDatabase.close();
		}
	}
}
