package com.app.informationdelivery.ext

import android.content.Context
import com.lixinkeji.extension.prefs

private fun Context.stored(key: String): String = prefs.getString(key, "")!!
private fun Context.store(key: String, value: String?) = prefs.edit().putString(key, value).apply()

var Context.user_id: String?
    get() = stored("user_id")
    set(value) = store("user_id", value)
var Context.user_icon: String?
    get() = stored("user_icon")
    set(value) = store("user_icon", value)
var Context.user_phone: String?
    get() = stored("user_phone")
    set(value) = store("user_phone", value)
var Context.user_name: String?
    get() = stored("user_name")
    set(value) = store("user_name", value)
var Context.user_follow_count: String?
    get() = stored("user_follow_count")
    set(value) = store("user_follow_count", value)
var Context.user_fans_count: String?
    get() = stored("user_fans_count")
    set(value) = store("user_fans_count", value)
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
fun Context.getCur_show_type(): String = prefs.getString("cur_show_type", "1")!!
fun Context.setCur_show_type(value: String) = store("cur_show_type", value)
