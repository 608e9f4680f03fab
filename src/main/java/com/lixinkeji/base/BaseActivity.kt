/*
 * Base for view-binding activities. onCreate inflates the binding and, unless topBarHide says
 * otherwise, places it under a simple top bar with a back label and title(). It then calls iniView
 * before onClick, so click handlers can rely on views that are already set up. Subclasses adjust
 * behaviour through the open flags: top bar, status-bar icon style, system-window padding and
 * double-back exit.
 */
package com.lixinkeji.base

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.lixinkeji.extension.dp2px
import com.lixinkeji.extension.hideKeyboard
import com.lixinkeji.extension.toast

abstract class BaseActivity<VB : ViewBinding> : FragmentActivity() {
    private var viewBinding: VB? = null
    val binding: VB
        @JvmName("binding") get() = viewBinding!!

    fun getBinding(): VB = binding

    abstract fun getViewBinding(): VB
    open fun iniView() {}
    open fun onClick() {}
    open fun title(): String = ""
    open fun topBarHide(): Boolean = false
    open fun isCanExit(): Boolean = false
    open fun startPadding(): Boolean = true
    open fun darkMode(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = getViewBinding()
        // darkMode true sets the light-status-bar flag, so the status icons are drawn dark.
        if (darkMode()) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(if (topBarHide()) binding.root else LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // The top bar is 48dp tall. The content takes the remaining height through weight 1
            // with height 0.
            addView(topBar(), MATCH_PARENT, dp2px(48f).toInt())
            addView(binding.root, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        })
        binding.root.fitsSystemWindows = startPadding()
        iniView()
        onClick()
    }

    private fun topBar() = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.WHITE)
        addView(TextView(context).apply {
            text = "返回"
            setPadding(dp2px(16f).toInt(), 0, dp2px(16f).toInt(), 0)
            setOnClickListener { finish() }
        })
        addView(TextView(context).apply { text = title(); textSize = 17f })
    }

    fun hideParentSoftKeyborad(id: Int) {
        // Returns false so the touch still reaches the view after the keyboard is hidden.
        findViewById<View>(id)?.setOnTouchListener { v, _ ->
            hideKeyboard(v)
            false
        }
    }

    private var lastBackTime = 0L

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With isCanExit true, the first press only shows a toast, and a second press within 2000
        // ms exits. Presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms just show the
        // toast again.
        if (!isCanExit() || System.currentTimeMillis() - lastBackTime < 2000) return super.onBackPressed()
        lastBackTime = System.currentTimeMillis()
        toast("再按一次退出")
    }
}
