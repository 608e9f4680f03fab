/*
 * Suspends the calling coroutine on its own subscription to the shared broadcastChannel and hands
 * each matching Reply event to block. It keeps going until the subscription ends or the coroutine
 * is cancelled, and the subscription is cancelled on every exit.
 */
package com.app.informationdelivery.ui.home.tab1.activity

import com.drake.channel.broadcastChannel
import com.lixinkeji.bean.Reply
import kotlinx.coroutines.CoroutineScope

/**
 * 接收事件
 */
suspend inline fun CoroutineScope.receiveReplyEvent(vararg tags: String, crossinline block: suspend CoroutineScope.(Any) -> Unit) {
    val subscription = broadcastChannel.openSubscription()
    val iterator = subscription.iterator()
    try {
        while (iterator.hasNext()) {
            val channelEvent = iterator.next()
            val event = channelEvent.event
            // Only Reply payloads reach block, and only when the tag also matches or no tags were
            // given.
            if (event is Reply) {
                if (tags.isEmpty() || tags.contains(channelEvent.tag))
                    block(event)
            }
        }
    } finally {
        subscription.cancel()
    }
}
