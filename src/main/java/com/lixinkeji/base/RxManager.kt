/*
 * Name-keyed in-process event bus: on adds a handler under a name to one shared list, and post
 * delivers an object to every handler with that name on the main thread.
 */
package com.lixinkeji.base

import android.os.Handler
import android.os.Looper

class RxManager {
    fun on(name: String, action: (Any?) -> Unit) {
        synchronized(subscribers) { subscribers.add(name to action) }
    }

    companion object {
        private val subscribers = ArrayList<Pair<String, (Any?) -> Unit>>()

        fun post(name: String, obj: Any? = null) {
            Handler(Looper.getMainLooper()).post {
                // Matching entries are copied into a new list under the lock and called outside
                // it, so a handler that registers another one does not disturb the loop.
                synchronized(subscribers) { subscribers.filter { it.first == name } }.forEach { it.second(obj) }
            }
        }
    }
}
