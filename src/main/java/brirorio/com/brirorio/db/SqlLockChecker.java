/*
 * Single static check that sorts a throwable into a SQLite lock failure, judged by its exception
 * type or by the lock text in its message.
 */
package brirorio.com.brirorio.db;

import android.database.sqlite.SQLiteDatabaseLockedException;

/**
 * Tells a "database is locked" failure from the others.
 */
public class SqlLockChecker {

	public static boolean isLocked(Throwable e) {
		// A null throwable or a null message yields false, not a NullPointerException.
		return e instanceof SQLiteDatabaseLockedException
				|| (e != null && e.getMessage() != null && e.getMessage().contains("database is locked"));
	}
}
