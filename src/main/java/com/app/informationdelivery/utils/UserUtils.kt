/*
 * Tells whether the given id equals the stored user_id of the logged-in user.
 */
package com.app.informationdelivery.utils

import android.content.Context
import com.app.informationdelivery.ext.user_id

object UserUtils {
    fun isSelf(cid: String, context: Context) = cid == context.user_id
}
