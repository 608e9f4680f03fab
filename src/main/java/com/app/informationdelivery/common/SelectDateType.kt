/*
 * Shows a publish-time picker dialog. Picking an entry writes its label into textView, stores its
 * index as the shared dateType string and then runs block.
 */
package com.app.informationdelivery.common

import android.app.AlertDialog
import android.content.Context
import android.widget.TextView
import com.lixinkeji.extension.dateType

fun Context.selectDateType(textView: TextView, block: () -> Unit) {
    val types = arrayOf("全部", "今天", "三天内", "一周内")
    AlertDialog.Builder(this).setTitle("发布时间").setItems(types) { _, which ->
        textView.text = types[which]
        // The index is stored as text, so the third entry stores "2". ditudongtailist later sends
        // this value.
        dateType = "$which"
        block()
    }.show()
}
