/*
 * Collects String events from the shared broadcast channel, optionally filtered by tag, and runs
 * the block for each one.
 */
package com.app.informationdelivery.ui.home.tab3.fragment

import com.drake.channel.broadcastChannel
import kotlinx.coroutines.CoroutineScope

suspend inline fun CoroutineScope.receiveStringEvents(
    vararg tags: String,
    crossinline block: suspend CoroutineScope.(message: Any) -> Unit
) {
    val subscription = broadcastChannel.openSubscription()
    val iterator = subscription.iterator()
    try {
        while (iterator.hasNext()){
            val channelEvent=iterator.next()
            val event= channelEvent.event
            if (event is String && (tags.isEmpty() || tags.contains(channelEvent.tag))) {
                block(event)
            }
        }
    } finally {
        // Cancelling in finally releases the subscription even when the block throws or the
        // coroutine is cancelled.
        subscription.cancel()
    }
}
