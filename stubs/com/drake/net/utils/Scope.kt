// Stand-in for Drake Net's scopes (not served): coroutines bound to a lifecycle that catch and tell errors.
package com.drake.net.utils

import android.app.ProgressDialog
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.drake.tooltip.toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun LifecycleOwner.scopeNetLife(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Log.e("Net", "request failed", e)
        toast(e.message ?: "网络异常")
    }
}

@Suppress("DEPRECATION")
fun FragmentActivity.scopeDialog(block: suspend CoroutineScope.() -> Unit): Job {
    val dialog = ProgressDialog(this).apply { setMessage("加载中...") }
    dialog.show()
    return scopeNetLife(block).apply { invokeOnCompletion { dialog.dismiss() } }
}
