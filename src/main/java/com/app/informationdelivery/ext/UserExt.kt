/*
 * Keeps the logged-in user's profile fields as strings in the shared prefs store and exposes them
 * as Context extension properties and getter/setter functions. The Stored delegate uses each
 * property's own name as its prefs key, so renaming a property changes its key and loses older
 * values. Category id and name use explicit accessors with @JvmName. Without it, their getters
 * would compile to the same JVM signatures as the getUser_category_* functions.
 */
package com.app.informationdelivery.ext

import android.content.Context
import com.lixinkeji.extension.prefs
import kotlin.reflect.KProperty

/**
 * A missing key reads back as the empty default. Writing null through store removes the key in
 * SharedPreferences, so it also reads back as "".
 */
private fun Context.stored(key: String): String = prefs.getString(key, "")!!
private fun Context.store(key: String, value: String?) = prefs.edit().putString(key, value).apply()

/**
 * Property delegate keyed by property name. For example, user_phone reads and writes the prefs key
 * "user_phone".
 */
private object Stored {
    operator fun getValue(context: Context, property: KProperty<*>): String? = context.stored(property.name)
    operator fun setValue(context: Context, property: KProperty<*>, value: String?) = context.store(property.name, value)
}

var Context.user_id: String? by Stored
var Context.user_icon: String? by Stored
var Context.user_phone: String? by Stored
var Context.user_name: String? by Stored
var Context.user_follow_count: String? by Stored
var Context.user_fans_count: String? by Stored
var Context.user_category_name: String?
    @JvmName("userCategoryName") get() = getUser_category_name()
    set(value) = store("user_category_name", value)
var Context.user_category_id: String?
    @JvmName("userCategoryId") get() = getUser_category_id()
    set(value) = store("user_category_id", value)

fun Context.getUser_category_id() = stored("user_category_id")
fun Context.getUser_category_name() = stored("user_category_name")
fun Context.getUser_city() = stored("user_city")
fun Context.setUser_city(value: String?) = store("user_city", value)
fun Context.getUser_province() = stored("user_province")
fun Context.setUser_province(value: String?) = store("user_province", value)
fun Context.setUser_area(value: String?) = store("user_area", value)
/**
 * Unlike the other readers, this one defaults to "1" when nothing is stored.
 */
fun Context.getCur_show_type(): String = prefs.getString("cur_show_type", "1")!!
fun Context.setCur_show_type(value: String) = store("cur_show_type", value)
