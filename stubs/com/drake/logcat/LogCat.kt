// Stand-in for Drake LogCat (not served).
package com.drake.logcat

import android.util.Log

object LogCat {
    fun e(msg: Any?) = Log.e("LogCat", msg.toString())
}
