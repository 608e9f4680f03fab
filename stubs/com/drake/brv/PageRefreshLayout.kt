// Stand-in for Drake BRV's PageRefreshLayout (not served): a SmartRefreshLayout whose refresh fills the
// BindingAdapter of the RecyclerView inside it.
package com.drake.brv

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.utils.bindingAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class PageRefreshLayout(context: Context, attrs: AttributeSet? = null) : SmartRefreshLayout(context, attrs) {

    fun onRefresh(block: PageRefreshLayout.() -> Unit): PageRefreshLayout {
        setEnableLoadMore(false)
        setOnRefreshListener { block() }
        return this
    }

    fun addData(data: List<Any?>?) {
        val rv = (0 until childCount).map { getChildAt(it) }.filterIsInstance<RecyclerView>().first()
        rv.bindingAdapter.models = data ?: emptyList()
        finishRefresh()
    }
}
