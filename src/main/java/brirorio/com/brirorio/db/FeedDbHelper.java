/*
 * Key-value string store in the feed.db SQLite file: save upserts a row by its primary key, and
 * getValue reads it back, falling back to a default.
 */
package brirorio.com.brirorio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class FeedDbHelper extends BaseDbHelper {

	private String tableName = "feedTable";

	public FeedDbHelper(Context context) {
		super(context, "feed.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTable(database);
	}

	/**
	 * Empty, so a version bump keeps the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	private void createTable(SQLiteDatabase database) {
		String createSql = "CREATE TABLE IF NOT EXISTS " + tableName + " "
				+ "(key varchar(50)  NOT NULL primary key,"
				+ "value TEXT NOT NULL " + ")";

		database.execSQL(createSql);
	}

	public void save(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		insert(tableName, values);
	}

	public String getValue(String key, String defaultValue) {
		String sql = "select value from " + tableName + " where key="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(key));
		Cursor cursor = query(sql);

		String value = null;
		if (cursor != null && cursor.moveToNext()) {
			value = cursor.getString(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		// The default covers both no matching row and a null cursor from a failed query.
		return value == null ? defaultValue : value;
	}

}
