/*
 * Bottom tab bar with five text tabs: four switch fragments, and the middle publish tab only runs
 * a callback. Fragments are registered with add and all attached hidden by commit. show then makes
 * one of them visible while setTab colours the matching tab. commit must run before any switching
 * tab is tapped, because show uses the FragmentManager that commit stores.
 */
package com.lixinkeji.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class AppTabBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Kept in add order; tab index i shows fragments[i].
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Holds only the four switching tabs, so the publish tab has no index.
     */
    private val tabs = ArrayList<TextView>()
    private lateinit var fragmentManager: FragmentManager
    private var onRelease: (() -> Unit)? = null

    init {
        setBackgroundColor(Color.WHITE)
        listOf("首页", "我的发布", "发布", "消息", "我的").forEach { label ->
            val tab = TextView(context).apply {
                text = label
                gravity = Gravity.CENTER
            }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            if (label == "发布") {
                tab.setTextColor(Color.WHITE)
                tab.setBackgroundColor(Color.parseColor("#2E7CF6"))
                tab.setOnClickListener { onRelease?.invoke() }
            } else {
                // Read before the tab is added, so indices run 0 to 3 and skip the publish tab:
                // the fourth label gets 2 and the fifth gets 3.
                val index = tabs.size
                tabs.add(tab)
                tab.setOnClickListener {
                    show(index)
                    setTab(index)
                }
            }
        }
    }

    fun add(fragment: Fragment) {
        fragments.add(fragment)
    }

    fun commit(manager: FragmentManager, containerId: Int) {
        fragmentManager = manager
        // commitNow applies at once, so every fragment is attached and hidden before the first
        // show call.
        manager.beginTransaction().apply { fragments.forEach { add(containerId, it).hide(it) } }.commitNow()
    }

    fun show(index: Int) {
        fragmentManager.beginTransaction().apply {
            // Hides every other fragment; an index with no fragment hides them all.
            fragments.forEachIndexed { i, f -> if (i == index) show(f) else hide(f) }
        }.commit()
    }

    fun setTab(index: Int) {
        tabs.forEachIndexed { i, tab -> tab.setTextColor(Color.parseColor(if (i == index) "#2E7CF6" else "#999999")) }
    }

    fun setOnReleaseClickListener(block: () -> Unit) {
        onRelease = block
    }
}
