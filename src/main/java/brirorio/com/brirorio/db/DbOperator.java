/*
 * Runs raw queries and row replacements against a given database, retrying only when
 * SqlLockChecker classes a failure as a lock and giving up after three tries with no pause between
 * them. Exceptions and Errors are caught and logged rather than thrown.
 */
package brirorio.com.brirorio.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import brirorio.com.brirorio.util.Logger;

public class DbOperator {
	// Runs the query, retrying up to three times only while the database is locked
	public static final Cursor queryWithRetry(SQLiteDatabase database,
			String sql) {
		Cursor cursor = null;
		for (int i = 0; i < 3; i++) {
			boolean isLock = false;

			try {
				cursor = database.rawQuery(sql, null);
			} catch (SQLiteException e) {
				Logger.info("DBOperateHelper", "exec sql exception: ", e);
				isLock = SqlLockChecker.isLocked(e);
			} catch (Exception e) {
				Logger.info("DBOperateHelper", "exec sql exception: ", e);
			} catch (Error e) {
				Logger.warn("DBOperateHelper",
						("exec sql error: " + e.getMessage()));
			}

			if (isLock) {
				Logger.warn("DBOperateHelper", "locked");
			}

			// Stops on a cursor or on any non-lock failure; e.g. lock, lock, lock runs all three
			// tries and yields null, as does a null database.
			if (cursor != null || !isLock) {
				break;
			}
		}

		return RetryCursor.wrap(cursor);
	}

	/**
	 * Inserts or overwrites the row on a key conflict; returns at once on a null database, which
	 * BaseDbHelper may pass.
	 */
	public static final void replaceWithRetry(SQLiteDatabase database,
			String tableName, ContentValues values) {
		if (database == null) {
			return;
		}

		for (int i = 0; i < 3; i++) {
			boolean isLock = false;
			boolean isSuccess = false;

			try {
				database.replace(tableName, null, values);
				isSuccess = true;
			} catch (SQLiteException e) {
				Logger.warn("DBOperateHelper", ("exec sql exception: " + e));
				isLock = SqlLockChecker.isLocked(e);
			} catch (Exception e) {
				Logger.warn("DBOperateHelper", "exec sql exception: ", e);
			} catch (Error e) {
				Logger.warn("DBOperateHelper",
						("exec sql error: " + e.getMessage()));
			}

			if (isLock) {
				Logger.warn("DBOperateHelper", "locked");
			}

			if (isSuccess || !isLock) {
				break;
			}
		}
	}
}
