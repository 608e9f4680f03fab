// Stand-in for the JPush push service (a device service, not rebuilt): it keeps the alias it is given.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    var alias: String? = null
        private set

    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String?) {
        this.alias = alias
    }
}
