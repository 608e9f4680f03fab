/*
 * TextView whose line limit can be set at run time, with truncated text ending in an ellipsis.
 */
package com.lixinkeji.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

class MaxLineTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setMaxLine(lines: Int) {
        maxLines = lines
        ellipsize = TextUtils.TruncateAt.END
    }
}
