/*
 * Suspends the calling coroutine on a new broadcastChannel subscription and hands each String
 * event with a matching tag to block. block runs inside the loop, so a slow block delays every
 * later event. Cancelling the coroutine ends the loop, and the subscription is then cancelled in
 * finally.
 */
package com.app.informationdelivery.ui.home.tab1.activity

import com.drake.channel.broadcastChannel
import kotlinx.coroutines.CoroutineScope

/**
 * 接收事件
 */
suspend inline fun CoroutineScope.receiveStringEvent(vararg tags: String, crossinline block: suspend CoroutineScope.(Any) -> Unit) {
    val subscription = broadcastChannel.openSubscription()
    val iterator = subscription.iterator()
    // hasNext suspends until an event arrives, so this loop holds the coroutine until the
    // subscription closes.
    try {
        while (iterator.hasNext()) {
            val channelEvent = iterator.next()
            val event = channelEvent.event
            // Events of any other type are skipped, so senders must post a String payload to reach
            // block.
            if (event is String) {
                // With no tags given, every String event passes; otherwise its tag must equal one of
                // them.
                if (tags.isEmpty() || tags.contains(channelEvent.tag))
                    block(event)
            }
        }
    } finally {
        subscription.cancel()
    }
}
