/*
 * Small extension functions that adapt Properties, Context, JSONObject and String to the shell's
 * helpers; all except toMap are single delegating calls.
 */
package com.dorbenia.rywebshell.utils

import android.content.Context
import com.hjq.toast.ToastUtils
import com.peltetra.means.ResourceUtil
import org.json.JSONObject
import java.util.Properties

/**
 * 读取配置项，缺省时为 ""
 */
fun Properties.getConfig(key: String): String = getProperty(key, "")

/**
 * 按名字取布局 id（资源按名字查找）
 */
fun Context.getLayoutId(name: String): Int = ResourceUtil.getLayoutId(this, name)

/**
 * 按名字取控件 id
 */
fun Context.getViewId(name: String): Int = ResourceUtil.getViewId(this, name)

/**
 * 把 JSON 对象的每一项转成字符串键值，供上报使用
 */
fun JSONObject.toMap(): HashMap<String, String> {
    val map = HashMap<String, String>()
    val iterator = keys()
    while (iterator.hasNext()) {
        val key = iterator.next()
        // Nested objects and arrays become their JSON text, and a JSON null becomes the text
        // "null".
        map[key] = opt(key)?.toString() ?: ""
    }
    return map
}

/**
 * 吐司提示（ToastUtils 自行切到主线程）
 */
fun String.toast() {
    ToastUtils.show(this)
}
