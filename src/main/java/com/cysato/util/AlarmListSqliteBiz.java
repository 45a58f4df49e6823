/*
 * Wraps the local alarmList SQLite table, which is created when the database is first opened, and
 * its one public operation deletes every row.
 */
package com.cysato.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 报警缓存业务类: the local alarm table, emptied on log-out.
 */
public class AlarmListSqliteBiz {

	/** Every method opens the database and closes it before returning. */
	private SQLiteOpenHelper sqlHelper;
	private SQLiteDatabase db;

	public AlarmListSqliteBiz(Context ctx, String dbname) {
		// The database is always opened at version 1.
		sqlHelper = new SQLHelper(ctx, dbname, null, 1);
	}

	public void delete() {
		db = sqlHelper.getWritableDatabase();
		// Opening a new file runs SQLHelper.onCreate first, so the table exists before the delete
		// runs.
		db.execSQL("delete from alarmList", new String[]{});
		db.close();
	}

	private class SQLHelper extends SQLiteOpenHelper {

		public SQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// alarm_id is required, and each row also gets its own autoincrement id.
			db.execSQL("create table if not exists alarmList(" + "id integer primary key autoincrement,"
					+ "alarm_id varchar(60) NOT NULL," + "device_serial varchar(60)," + "alarm_start_time varchar(30))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
