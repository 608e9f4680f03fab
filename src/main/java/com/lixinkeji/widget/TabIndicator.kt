/*
 * Row of five equal-width cells, each holding a small red badge at its end, so it can sit over the
 * five tabs of a tab bar. The badges start invisible. setReddotText stores a text, and showReddot
 * applies that text to one badge and shows or hides it.
 */
package com.lixinkeji.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class TabIndicator(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var text = ""
    private val dots = List(5) {
        TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 10f
            setPadding(8, 0, 8, 0)
            background = GradientDrawable().apply { setColor(Color.RED); cornerRadius = 20f }
            visibility = View.INVISIBLE
        }
    }

    init {
        dots.forEach { dot ->
            addView(FrameLayout(context).apply {
                addView(dot, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END))
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setReddotText(text: String) {
        // Only stored here; a badge takes the text on the next showReddot call.
        this.text = text
    }

    fun showReddot(index: Int, show: Int) {
        // index counts only the four outer cells: 0 and 1 map to cells 0 and 1, while 2 and 3 skip
        // the middle and map to cells 3 and 4.
        val dot = dots[if (index >= 2) index + 1 else index]
        dot.text = text
        // Any value other than 1 hides the badge.
        dot.visibility = if (show == 1) View.VISIBLE else View.INVISIBLE
    }
}
