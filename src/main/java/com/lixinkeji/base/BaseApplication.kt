/*
 * Keeps the running Application reachable from anywhere through instance, and hands it to the
 * tooltip library as soon as it is created.
 */
package com.lixinkeji.base

import android.app.Application

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        com.drake.tooltip.app = this
    }

    companion object {
        lateinit var instance: BaseApplication
    }
}
