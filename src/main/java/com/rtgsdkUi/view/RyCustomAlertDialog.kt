/*
 * A title-less dialog that shows a list of text items, each tied to a no-argument callback.
 */
package com.rtgsdkUi.view

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ListView
import com.peltetra.means.ResourceUtil

/**
 * 选项列表对话框：addItem 逐项添加，点击某项后关闭对话框并执行该项的回调
 */
class RyCustomAlertDialog(context: Context) : Dialog(context) {

    /**
     * texts and listeners are parallel lists: addItem appends to both, so a list position indexes
     * the callback for the row shown there.
     */
    private val texts = ArrayList<String>()
    private val listeners = ArrayList<() -> Unit>()
    private val adapter: ArrayAdapter<String>

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ResourceUtil.getLayoutId(context, "ry_easy_alert_dialog_with_listview"))
        adapter = ArrayAdapter(
            context,
            ResourceUtil.getLayoutId(context, "ry_custom_dialog_list_item"),
            ResourceUtil.getViewId(context, "tv_text"),
            texts
        )
        val listView = findViewById<ListView>(ResourceUtil.getViewId(context, "lv"))!!
        listView.adapter = adapter
        // The dialog is dismissed before the item's callback runs, so the callback sees it already
        // closed.
        listView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            listeners[position].invoke()
        }
    }

    fun addItem(text: String, listener: () -> Unit) {
        texts.add(text)
        listeners.add(listener)
        adapter.notifyDataSetChanged()
    }
}
