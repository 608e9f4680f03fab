package com.app.informationdelivery.ui.home.tab3.fragment

import com.drake.channel.broadcastChannel
import kotlinx.coroutines.CoroutineScope

suspend inline fun CoroutineScope.receiveStringEvents(
    vararg tags: String,
    crossinline block: suspend CoroutineScope.(message: Any) -> Unit
) {
    val ca = broadcastChannel.openSubscription()
    val cloa=ca.iterator()
    try {
        while (cloa.hasNext()){
            val channelEvent=cloa.next()
            val obj= channelEvent.event
            if (channelEvent.event is String && (tags.isNullOrEmpty() || tags.contains(channelEvent.tag))) {
                block(obj)
            }
        }
    } finally {
        ca.cancel()
    }
}
