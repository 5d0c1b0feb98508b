/*
 * Wraps a SQLite database with one table whose rows get increasing ids. Helper creates the table
 * on first open and recreates it on a version change. queryLastEvent opens the database, reads at
 * most one row and closes it again.
 */
package com.peltetra.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 转化事件表（conversion_event.db / conversion_event），按 id 递增保存
 */
public class ConversionEventDao {

    private static final String DB_NAME = "conversion_event.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "conversion_event";

    private final Helper helper;

    public ConversionEventDao(Context context) {
        helper = new Helper(context);
    }

    /** 最新的一条事件，表为空时为 null */
    public ConversionEventBean queryLastEvent() {
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"uid", "time", "event"},
                null, null, null, null, "id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ConversionEventBean bean = new ConversionEventBean();
            // Column indexes follow the projection order: uid, time, event.
            bean.setUid(cursor.getString(0));
            bean.setTime(cursor.getString(1));
            bean.setEvent(cursor.getInt(2));
            return bean;
        } finally {
            // try-with-resources closes the cursor before this finally closes the database.
            db.close();
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // The null factory selects the default cursor factory; the file itself is opened only
            // on the first getReadableDatabase.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uid TEXT, "
                    + "time TEXT, "
                    + "event INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 事件只是待上报的记录，升级时重建表
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
