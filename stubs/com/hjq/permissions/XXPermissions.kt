// Stand-in for XXPermissions (not served): answers from the permissions' real grant state; the system
// prompt is the device's part.
package com.hjq.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

interface OnPermissionCallback {
    fun onGranted(permissions: List<String>, all: Boolean)
    fun onDenied(permissions: List<String>, never: Boolean)
}

class XXPermissions private constructor(private val activity: Activity) {
    private val permissions = ArrayList<String>()

    fun permission(list: List<String>) = apply { permissions.addAll(list) }

    fun request(callback: OnPermissionCallback) {
        val (granted, denied) = permissions.partition {
            activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
        if (denied.isNotEmpty()) callback.onDenied(denied, denied.none { activity.shouldShowRequestPermissionRationale(it) })
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)

        @JvmStatic
        fun startPermissionActivity(activity: Activity, permissions: List<String>) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}
