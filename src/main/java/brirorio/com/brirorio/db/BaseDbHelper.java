/*
 * Base SQLite helper whose database getters retry when opening fails on a lock, sleeping 30 ms
 * between up to three attempts. Subclasses write through insert, which replaces a row via
 * DbOperator, and read through query, which returns a retrying cursor or null; both open the
 * writable database first.
 */
package brirorio.com.brirorio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import brirorio.com.brirorio.util.Logger;

public abstract class BaseDbHelper extends SQLiteOpenHelper {

	public BaseDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	protected void insert(String tableName, ContentValues values) {
		SQLiteDatabase database = getWritableDatabase();
		// A null database from the getter makes the replace a no-op.
		DbOperator.replaceWithRetry(database, tableName, values);
	}

	protected Cursor query(String sql) {
		SQLiteDatabase database = getWritableDatabase();
		return DbOperator.queryWithRetry(database, sql);
	}

	// Retries up to three times while the database is locked
	@Override
	public SQLiteDatabase getReadableDatabase() {
		int i = 0;
		while (i < 3) {
			try {
				return super.getReadableDatabase();
			} catch (SQLiteException e) {
				if (SqlLockChecker.isLocked(e)) {
					Logger.warn("DBHelper", "getReadableDatabase locked");
					SystemClock.sleep(30);
					i++;
					continue;
				}
			}
			break;
		}

		// Reached after three locked attempts, or at once on any other SQLiteException, which is
		// swallowed; callers then get null.
		return null;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		int i = 0;
		while (i < 3) {
			try {
				return super.getWritableDatabase();
			} catch (SQLiteException e) {
				if (SqlLockChecker.isLocked(e)) {
					Logger.warn("DBHelper", "getWritableDatabase locked");
					SystemClock.sleep(30);
					i++;
					continue;
				}
			}
			break;
		}

		return null;
	}
}
