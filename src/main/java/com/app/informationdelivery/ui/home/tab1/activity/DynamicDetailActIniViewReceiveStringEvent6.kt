package com.app.informationdelivery.ui.home.tab1.activity

import com.drake.channel.broadcastChannel
import kotlinx.coroutines.CoroutineScope

/**
 * 接收事件
 */
suspend inline fun CoroutineScope.dynamicDetailActIniViewReceiveStringEvent6(vararg tags: String, crossinline block: suspend CoroutineScope.(Any) -> Unit) {
    val subscription = broadcastChannel.openSubscription()
    val iterator = subscription.iterator()
    try {
        while (iterator.hasNext()) {
            val channelEvent = iterator.next()
            var event = channelEvent.event;
            if (event is String) {
                if (tags.isEmpty() || tags.contains(channelEvent.tag))
                    block(event)
            }
        }
    } finally {
        subscription.cancel()
    }
}
