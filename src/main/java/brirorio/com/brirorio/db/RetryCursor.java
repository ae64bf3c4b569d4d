/*
 * Wraps a query cursor so that row movement, column lookup and value reads are retried when
 * SqlLockChecker reports a lock error. Each override calls the wrapped cursor directly and
 * rethrows at once any RuntimeException that is not a lock; after three locked failures the
 * value-returning methods return a neutral value instead of throwing. Retries run back to back
 * with no sleep, unlike the 30 ms pause in BaseDbHelper. Methods not overridden here, such as
 * close, go straight to CursorWrapper.
 */
package brirorio.com.brirorio.db;

import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorWrapper;

// Cursor wrapper that retries each call up to three times while the database is locked
public class RetryCursor extends CursorWrapper {
	/**
	 * The same cursor passed to CursorWrapper, kept so the overrides can call it directly.
	 */
	private Cursor cursor;

	private RetryCursor(Cursor cursor) {
		super(cursor);
		this.cursor = cursor;
	}

	/**
	 * Returns null for a null cursor, so callers such as FeedDbHelper.getValue must null-check the
	 * result.
	 */
	public static RetryCursor wrap(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		return new RetryCursor(cursor);
	}

	@Override
	public int getCount() {
		// The counter grows only on lock errors; a successful call returns from inside the loop.
		int i = 0;
		while (i < 3) {
			try {
				return cursor.getCount();
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// Three lock failures give 0, which reads the same as an empty result set.
		return 0;
	}

	@Override
	public int getPosition() {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.getPosition();
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// Gives 0 after lock failures, a valid row index rather than the usual before-first -1.
		return 0;
	}

	@Override
	public boolean move(int offset) {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.move(offset);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// False after three lock failures, which callers cannot tell apart from a move out of
		// range.
		return false;
	}

	@Override
	public boolean moveToPosition(int position) {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.moveToPosition(position);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return false;
	}

	@Override
	public boolean moveToFirst() {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.moveToFirst();
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return false;
	}

	@Override
	public boolean moveToLast() {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.moveToLast();
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return false;
	}

	@Override
	public boolean moveToNext() {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.moveToNext();
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// A locked moveToNext that gives up returns false, so a read loop ends as if no rows
		// remained; getValue, for example, then returns its default.
		return false;
	}

	@Override
	public boolean moveToPrevious() {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.moveToPrevious();
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return false;
	}

	@Override
	public int getColumnIndex(String columnName) {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.getColumnIndex(columnName);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// -1 after three lock failures matches the not-found result of getColumnIndex.
		return -1;
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.getColumnIndexOrThrow(columnName);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// After three lock failures this returns -1 instead of throwing IllegalArgumentException,
		// so callers must handle -1 here too.
		return -1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.getColumnName(columnIndex);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// Null after three lock failures, as for the other object-returning getters below.
		return null;
	}

	@Override
	public String[] getColumnNames() {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.getColumnNames();
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return null;
	}

	@Override
	public int getColumnCount() {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.getColumnCount();
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return 0;
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		int i = 0;
		while (i < 3) {
			try {
				return cursor.getBlob(columnIndex);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return null;
	}

	@Override
	public String getString(int columnIndex) {

		int i = 0;
		while (i < 3) {
			try {
				return cursor.getString(columnIndex);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// A null return after three lock failures looks the same as an SQL NULL column.
		return null;
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

		// Void variant: lock errors are swallowed with no result to signal them, while other
		// RuntimeExceptions propagate.
		for (int i = 0; i < 3; i++) {
			try {
				cursor.copyStringToBuffer(columnIndex, buffer);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				}
			}

		}

	}

	@Override
	public short getShort(int columnIndex) {

		int i = 0;
		while (i < 3) {
			try {
				return cursor.getShort(columnIndex);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return 0;
	}

	@Override
	public int getInt(int columnIndex) {

		int i = 0;
		while (i < 3) {
			try {
				return cursor.getInt(columnIndex);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		// 0 after three lock failures; the short, long, float and double getters do the same.
		return 0;
	}

	@Override
	public long getLong(int columnIndex) {

		int i = 0;
		while (i < 3) {
			try {
				return cursor.getLong(columnIndex);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return 0;
	}

	@Override
	public float getFloat(int columnIndex) {

		int i = 0;
		while (i < 3) {
			try {
				return cursor.getFloat(columnIndex);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return 0;
	}

	@Override
	public double getDouble(int columnIndex) {

		int i = 0;
		while (i < 3) {
			try {
				return cursor.getDouble(columnIndex);
			} catch (RuntimeException e) {
				if (!SqlLockChecker.isLocked(e)) {
					throw e;
				} else {
					i++;
				}
			}
		}
		return 0;
	}
}
