package com.cysato.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 设备缓存业务类: my cameras with their defence window, as the home list last loaded them.
 */
public class CameraListSqliteBiz {

	/** Every method opens the database and closes it before returning. */
	private SQLiteOpenHelper sqlHelper;
	private SQLiteDatabase db;

	public CameraListSqliteBiz(Context ctx, String dbname) {
		sqlHelper = new SQLHelper(ctx, dbname, null, 1);
	}

	/** Removes every row but keeps the table. */
	public void delete() {
		db = sqlHelper.getWritableDatabase();
		db.execSQL("delete from cameraList", new String[]{});
		db.close();
	}

	/** cv: device_serial, defence_status, defence_start_time, defence_end_time ("HH:mm:ss"). */
	public void insert(ContentValues cv) {
		db = sqlHelper.getWritableDatabase();
		// device_serial is not unique, so inserting the same camera twice keeps two rows.
		db.insert("cameraList", null, cv);
		db.close();
	}

	/**
	 * Whether an alarm of deviceSerial at alarmTime (ms) is one of mine and falls in its defence window.
	 * The time of day is taken in GMT+08:00, the zone the alarm times are parsed in. i and last are the
	 * caller's loop position; each call opens and closes the database itself.
	 */
	public boolean isExist(long alarmTime, String deviceSerial, int i, int last) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// For example, alarmTime 0 formats as "08:00:00" in GMT+08:00.
		String time = sdf.format(new Date(alarmTime));
		db = sqlHelper.getReadableDatabase();
		// The "HH:mm:ss" strings are fixed-width and zero-padded, so string order matches time
		// order. A window whose start is later than its end, such as 22:00:00 to 06:00:00, matches
		// no time.
		Cursor c = db.rawQuery("select count(*) from cameraList where device_serial=? and defence_start_time<=? and defence_end_time>=?",
				new String[]{deviceSerial, time, time});
		// If any row for the serial matches, the alarm counts.
		boolean exist = c.moveToFirst() && c.getInt(0) > 0;
		c.close();
		db.close();
		return exist;
	}

	private class SQLHelper extends SQLiteOpenHelper {

		public SQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists cameraList(" + "id integer primary key autoincrement,"
					+ "device_serial varchar(60) NOT NULL," + "defence_status integer,"
					+ "defence_start_time varchar(20)," + "defence_end_time varchar(20))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
