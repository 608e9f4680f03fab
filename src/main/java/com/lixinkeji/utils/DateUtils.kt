/*
 * Date helpers that parse and format with the China locale, and turn a count of seconds into a
 * label of days, hours and minutes remaining.
 */
package com.lixinkeji.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Returns null for null input or for text that does not match pattern.
     */
    fun formatDateStr(str: String?, pattern: String): Date? = try {
        str?.let { SimpleDateFormat(pattern, Locale.CHINA).parse(it) }
    } catch (e: ParseException) {
        null
    }

    fun getTodayDateAll(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    /**
     * Leftover seconds are dropped: 171000 seconds gives 1 day, 23 hours and 30 minutes.
     */
    fun getStringTime(seconds: Long): String =
        "剩余${seconds / 86400}天${seconds % 86400 / 3600}小时${seconds % 3600 / 60}分钟"
}
