/*
 * Reads lifecycle event counters from a local SQLite table and packs them, with device and app
 * identifiers, into request parameters. queryTestLogParams opens TEST_LOG.db at version 1, which
 * makes onCreate build the table on first use. It then reads the rows for one pack type, closes
 * the cursor and database, and fills and logs a RequestParams. onUpgrade is empty, so raising the
 * version leaves an existing table as it is.
 */
package com.soldano.report.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import com.soldano.common.GameInfo;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

/**
 * 测试日志SQL
 */
public class TestLogDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every counter column defaults to 0, and PACK_TYPE is the only column the query filters on;
     * there is no primary key, so several rows can share one pack type.
     */
    private static final String CREATE_TABLE = "CREATE TABLE TEST_LOG ("
            + "PACK_TYPE INTEGER DEFAULT 0, "
            + "ON_INIT INTEGER DEFAULT 0, "
            + "ON_CREATE INTEGER DEFAULT 0, "
            + "ON_START INTEGER DEFAULT 0, "
            + "ON_RESUME INTEGER DEFAULT 0, "
            + "ON_REGISTER INTEGER DEFAULT 0, "
            + "ON_PAY INTERGER DEFAULT 0, "
            + "ON_THIRD_LOGIN INTERGER DEFAULT 0)";

    /**
     * PACK_TYPE_CP keeps the int default 0 and PACK_TYPE_RELEASE is -1, so the two pack type
     * values stay distinct.
     */
    public static int PACK_TYPE_CP;
    public static int PACK_TYPE_RELEASE = -1;

    public TestLogDatabaseHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {}

    public static RequestParams queryTestLogParams(Context context, int packType, String gid, String pkid) {
        TestLogDatabaseHelper helper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        // All counters start at 0, so a pack type with no matching row reports zeros instead of
        // failing.
        int onInit = 0, onCreate = 0, onStart = 0, onResume = 0, onRegister = 0, onPay = 0, onThirdLogin = 0;
        String selection = "PACK_TYPE = ?";
        Cursor cursor = db.query("TEST_LOG", null, selection, new String[]{String.valueOf(packType)}, null, null, null);
        // If several rows match, each pass overwrites the counters, so the values from the last
        // row the cursor returns are the ones reported.
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by name with getColumnIndex, so reading does not depend on
                // the column order in CREATE_TABLE.
                onInit = cursor.getInt(cursor.getColumnIndex("ON_INIT"));
                onCreate = cursor.getInt(cursor.getColumnIndex("ON_CREATE"));
                onStart = cursor.getInt(cursor.getColumnIndex("ON_START"));
                onResume = cursor.getInt(cursor.getColumnIndex("ON_RESUME"));
                onRegister = cursor.getInt(cursor.getColumnIndex("ON_REGISTER"));
                onPay = cursor.getInt(cursor.getColumnIndex("ON_PAY"));
                onThirdLogin = cursor.getInt(cursor.getColumnIndex("ON_THIRD_LOGIN"));
            } while (cursor.moveToNext());
        }
        // The cursor and database are closed once the counters are held in locals; the rest of the
        // method needs no database access.
        cursor.close();
        db.close();

        RequestParams params = new RequestParams();
        params.put("packType", packType);
        params.put("onInit", onInit);
        params.put("onCreate", onCreate);
        params.put("onStart", onStart);
        params.put("onResume", onResume);
        params.put("onThirdLogin", onThirdLogin);
        params.put("onRegister", onRegister);
        params.put("onPay", onPay);
        params.put("gid", gid);
        params.put("pkid", pkid);
        // did is the device's ANDROID_ID from secure settings, while idfa comes from the shared
        // GameInfo state.
        params.put("did", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("idfa", GameInfo.getInstance().getIdfa());
        params.put("appName", OutilTool.getAppName(context));
        // targetSdkVersion is read from the running app's own application info.
        params.put("targetSdkVersion", context.getApplicationInfo().targetSdkVersion);

        LogUtil.d(params.toString());
        return params;
    }
}
