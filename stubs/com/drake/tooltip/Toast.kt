// Stand-in for Drake Tooltip (not served): toasts from any thread, shown on the main thread.
package com.drake.tooltip

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

lateinit var app: Context

fun toast(msg: CharSequence?) {
    Handler(Looper.getMainLooper()).post { Toast.makeText(app, msg, Toast.LENGTH_SHORT).show() }
}

@JvmName("toastSelf")
fun CharSequence.toast() = toast(this)
