/*
 * Stores SDK values in the private preferences file. get reads any key typed by its default, and
 * one slot under KEY_SDK_ERROR carries a pending error report between launches. saveSdkError
 * flattens RequestParams into a JSON object of strings, getSdkError rebuilds RequestParams from
 * it, and clearSdkError removes it. A newer save overwrites an older report that was never sent.
 */
package com.peltetra.means;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 的 SharedPreferences 读取，以及待上传的 SDK 异常报告
 */
public class SPUtils {

    private static final String FILE_NAME = "zs_sdk_sp";

    /** 未上传的 SDK 异常报告（参数的 JSON） */
    private static final String KEY_SDK_ERROR = "sdk_error";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型读取（String、Integer、Boolean、Float、Long）；其它类型的默认值按 String 读取
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        // A stored value of another type than the default makes SharedPreferences throw
        // ClassCastException. Example: get(ctx, "n", 0) returns an Integer, and a null default
        // reads a String with a null fallback.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    /**
     * 保存 SDK 异常报告，下次启动时由 getSdkError 取回上传。同步写入（崩溃时进程随后就结束）。
     * 文件流参数不保存。
     */
    public static void saveSdkError(Context context, RequestParams params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
                Object value = entry.getValue();
                if (!(value instanceof InputStream)) {
                    // null becomes "" and numbers or booleans become their text, so getSdkError
                    // returns every value as a String.
                    json.put(entry.getKey(), value == null ? "" : String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            LogUtil.e("SPUtils", "saveSdkError", e);
            return;
        }
        sp(context).edit().putString(KEY_SDK_ERROR, json.toString()).commit();
    }

    /** 取回保存的 SDK 异常报告，没有时为 null */
    public static RequestParams getSdkError(Context context) {
        String saved = sp(context).getString(KEY_SDK_ERROR, null);
        // An absent value and an empty value both count as no report.
        if (saved == null || saved.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            RequestParams params = new RequestParams();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
            return params;
        } catch (JSONException e) {
            // Text that fails to parse yields null but stays stored until clearSdkError runs.
            LogUtil.e("SPUtils", "getSdkError", e);
            return null;
        }
    }

    /** 删除保存的 SDK 异常报告（上传成功后） */
    public static void clearSdkError(Context context) {
        // apply writes to disk asynchronously, but it clears the in-memory copy at once, so a
        // following getSdkError already returns null.
        sp(context).edit().remove(KEY_SDK_ERROR).apply();
    }
}
