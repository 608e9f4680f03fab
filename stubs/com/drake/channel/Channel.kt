// Stand-in for the Drake Channel event bus (not served): tagged events, delivered on the main thread
// to receivers that live as long as their LifecycleOwner.
@file:Suppress("DEPRECATION", "OPT_IN_USAGE")

package com.drake.channel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class ChannelEvent<T>(val event: T, val tag: String? = null)

val broadcastChannel = BroadcastChannel<ChannelEvent<Any>>(Channel.BUFFERED)

fun sendEvent(event: Any, tag: String? = null) =
    GlobalScope.launch(Dispatchers.Main) { broadcastChannel.send(ChannelEvent(event, tag)) }

inline fun <reified T> LifecycleOwner.receiveEvent(
    vararg tags: String?,
    crossinline block: suspend CoroutineScope.(event: T) -> Unit
): Job = lifecycleScope.launch {
    broadcastChannel.openSubscription().consumeEach { e ->
        if (e.event is T && (tags.isEmpty() || e.tag in tags)) block(e.event as T)
    }
}
