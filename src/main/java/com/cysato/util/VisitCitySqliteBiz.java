/*
 * Keeps a history of visited cities in a SQLite table named visitCity, with columns id, name and
 * createDate, and hands the entries back as Tag objects. Each public method opens the database
 * through the helper, runs one statement and closes it again before it returns. The helper creates
 * the table the first time the database is opened, at schema version 1.
 */
package com.cysato.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysato.widget.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近浏览过的城市业务类
 */
public class VisitCitySqliteBiz {

    private SQLiteOpenHelper sqlHelper;
    /**
     * Every method reassigns this field and closes it, so it never holds an open handle between
     * calls.
     */
    private SQLiteDatabase db;

    public VisitCitySqliteBiz(Context ctx, String dbname) {

        // The database file is opened lazily, and onCreate runs on the first getReadableDatabase
        // or getWritableDatabase call.
        sqlHelper = new SQLHelper(ctx, dbname, null, 1);
    }

    /**
     * Returns the newest entries first; createDate is varchar, so the rows are sorted as text. An
     * empty table gives an empty list.
     */
    public List<Tag> getData() {

        db = sqlHelper.getReadableDatabase();
        String sql = "select * from  visitCity order by createDate desc";
        Cursor c = db.rawQuery(sql, null);
        List<Tag> list = new ArrayList<Tag>();

        while (c.moveToNext()) {

            // Columns 0 and 1 are id and name, following the column order in onCreate; createDate
            // is not copied into the Tag.
            int id = c.getInt(0);
            String name = c.getString(1);
            Tag bean = new Tag();
            bean.setId(id);
            bean.setTitle(name);
            list.add(bean);
        }
        c.close();
        db.close();
        return list;
    }

    public void delete() {

        db = sqlHelper.getWritableDatabase();
        String sql = "delete from visitCity";
        db.execSQL(sql, new String[]{});
        db.close();
    }

    /**
     * Removes only the row with this id; if no row matches, nothing changes.
     */
    public void delete(int id) {

        db = sqlHelper.getWritableDatabase();
        String sql = "delete from visitCity where id=" + id;
        db.execSQL(sql, new String[]{});
        db.close();
    }

    public void update(int id, String name) {
        db = sqlHelper.getWritableDatabase();
        // The name is bound as a parameter, while the id is joined directly into the SQL text.
        String sql = "update visitCity set name=? where id=" + id;
        db.execSQL(sql, new String[]{name});
        db.close();

    }

    /**
     * The keys in cv must name table columns, and name and createDate are NOT NULL; the row id
     * that insert returns is discarded.
     */
    public void insert(ContentValues cv) {

        db = sqlHelper.getWritableDatabase();
        db.insert("visitCity", null, cv);
        db.close();
    }

    /**
     * If the query throws, the cursor and database are still closed and 0 is returned.
     */
    public int getCount() {
        int count = 0;
        db = sqlHelper.getWritableDatabase();
        String sql = "select count(*) from visitCity";
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                c.moveToFirst();
                // count(*) over an empty table yields 0.
                int length = c.getInt(0);
                c.close();
                db.close();
                return length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) {
            c.close();
        }
        db.close();
        return count;

    }

    private class SQLHelper extends SQLiteOpenHelper {

        public SQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version) {
            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With AUTOINCREMENT, ids of deleted rows are not given out again.
            String sql = "create table if not exists visitCity(" + "id integer primary key autoincrement,"
                    + "name varchar(120) NOT NULL," + "createDate varchar(120) NOT NULL)";
            db.execSQL(sql);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
