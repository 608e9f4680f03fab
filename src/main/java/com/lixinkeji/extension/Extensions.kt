/*
 * Helpers shared by the app. Saved settings are read and written through one private preferences
 * file named "app". The file also holds location permission checks and requests, dialogs, toasts,
 * navigation, image loading and screen measures. Each getter reads prefs afresh, and each setter
 * writes with apply, so a value is visible to the next read in the same process before it reaches
 * disk.
 */
package com.lixinkeji.extension

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.drake.channel.sendEvent
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

val Context.prefs: SharedPreferences get() = getSharedPreferences("app", Context.MODE_PRIVATE)

/**
 * Reads as an empty string when no token has been stored.
 */
var Context.token: String
    get() = prefs.getString("token", "")!!
    set(value) = prefs.edit().putString("token", value).apply()

/**
 * Reads as "0" until it is first set.
 */
var Context.dateType: String
    get() = prefs.getString("date_type", "0")!!
    set(value) = prefs.edit().putString("date_type", value).apply()

fun Context.getUser_latitude(): String = prefs.getString("user_latitude", "")!!
fun Context.setUser_latitude(value: String) = prefs.edit().putString("user_latitude", value).apply()
fun Context.getUser_longitude(): String = prefs.getString("user_longitude", "")!!
fun Context.setUser_longitude(value: String) = prefs.edit().putString("user_longitude", value).apply()
fun Context.getUser_location_refused() = prefs.getBoolean("user_location_refused", false)
fun Context.setUser_location_refused(value: Boolean) = prefs.edit().putBoolean("user_location_refused", value).apply()

/**
 * True if either fine or coarse location is granted, so approximate-only access counts as
 * permitted.
 */
fun Context.hasLocationPermission() =
    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * Builds the permission list by running perms on an empty list, then asks XXPermissions. granted
 * runs only when every requested permission was given; a partial grant is dropped in onGranted.
 * denied receives the refused permissions and the library's never flag.
 */
fun Activity.requestPerm(
    perms: MutableList<String>.() -> Unit,
    granted: (List<String>, Boolean) -> Unit,
    denied: (List<String>, Boolean) -> Unit
) {
    XXPermissions.with(this).permission(mutableListOf<String>().apply(perms)).request(object : OnPermissionCallback {
        override fun onGranted(permissions: List<String>, all: Boolean) {
            if (all) granted(permissions, all)
        }

        override fun onDenied(permissions: List<String>, never: Boolean) = denied(permissions, never)
    })
}

fun Context.toast(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

/**
 * The confirm button always runs onConfirm. A null cancel label removes the negative button and
 * also makes the dialog non-cancelable, so back press and outside touches do not close it. Every
 * dismissal, by button or otherwise, sends a "tag_dialog_dismiss" event with an empty-string
 * payload through the channel library.
 */
fun Context.commonDialog(
    title: String, content: String, cancel: String?, confirm: String,
    onCancel: (() -> Unit)?, onConfirm: () -> Unit
) {
    val builder = AlertDialog.Builder(this).setTitle(title).setMessage(content)
        .setPositiveButton(confirm) { _, _ -> onConfirm() }
        .setCancelable(cancel != null)
        .setOnDismissListener { sendEvent("", "tag_dialog_dismiss") }
    if (cancel != null) builder.setNegativeButton(cancel) { _, _ -> onCancel?.invoke() }
    builder.show()
}

/**
 * Message dialog with one button that only dismisses it.
 */
fun Context.saveSuccessDialog(msg: String) {
    AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show()
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Runs block with the clicked view as its receiver.
 */
fun View.onClick(block: View.() -> Unit) = setOnClickListener { it.block() }

/**
 * block sets up the Intent, for example extras or flags, before the activity is started.
 */
fun Context.start(cls: Class<*>, block: Intent.() -> Unit = {}) = startActivity(Intent(this, cls).apply(block))

/**
 * Top-level form that takes a fragment; requireContext throws if the fragment is not attached.
 */
fun start(fragment: Fragment, cls: Class<*>, block: Intent.() -> Unit = {}) = fragment.requireContext().start(cls, block)

fun ImageView.loadCircle(url: String) {
    Glide.with(this).load(url).circleCrop().into(this)
}

/**
 * Scales by density only and returns a Float: 10dp at density 2.75 gives 27.5px.
 */
fun Context.dp2px(dp: Float) = dp * resources.displayMetrics.density

fun Context.screenSize(): DisplayMetrics = resources.displayMetrics

/**
 * Hides the soft keyboard of the window that view belongs to.
 */
fun Context.hideKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}
