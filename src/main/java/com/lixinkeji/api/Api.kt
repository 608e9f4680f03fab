/*
 * HTTP client for the server's form-POST API. Each endpoint function calls post with its method
 * name and parameters. post captures the reified response type, and request performs the call on
 * the IO dispatcher. request adds the stored token, URL-encodes the form body and parses the JSON
 * with Gson. It turns the not-logged-in and token-rejected cases into events plus a
 * CancellationException. baseUrl must be set first, which App does at startup.
 */
package com.lixinkeji.api

import com.drake.channel.sendEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lixinkeji.base.BaseApplication
import com.lixinkeji.base.RxManager
import com.lixinkeji.bean.BaseBean
import com.lixinkeji.bean.CustomerBean
import com.lixinkeji.bean.DataListBean
import com.lixinkeji.bean.DetailBean
import com.lixinkeji.bean.FenleiBean
import com.lixinkeji.bean.LoginBean
import com.lixinkeji.bean.MsgCountBean
import com.lixinkeji.bean.PayResultBean
import com.lixinkeji.bean.VersionBean
import com.lixinkeji.extension.dateType
import com.lixinkeji.extension.token
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Set in App.onCreate. Reading it earlier throws UninitializedPropertyAccessException.
 */
lateinit var baseUrl: String

/**
 * The reified T lets TypeToken keep generic arguments such as BaseBean<DataListBean>. Gson needs
 * them to build list items as the right class.
 */
suspend inline fun <reified T : BaseBean<*>> post(method: String, vararg params: Pair<String, String?>, needToken: Boolean = true): T =
    request(method, params.toMap(), needToken, object : TypeToken<T>() {}.type)

suspend fun <T : BaseBean<*>> request(method: String, params: Map<String, String?>, needToken: Boolean, type: Type): T =
    withContext(Dispatchers.IO) {
        val token = BaseApplication.instance.token
        // A call that needs a token stops before any network access and broadcasts
        // tag_unLogin_tips. CancellationException makes coroutine scopes treat this as
        // cancellation rather than failure.
        if (needToken && token.isEmpty()) {
            sendEvent("", "tag_unLogin_tips")
            throw CancellationException("请先登录")
        }
        // The token is always appended, even for token-free calls. Null values become empty
        // strings, so phone 138 with token abc gives phone=138&token=abc.
        val body = (params + ("token" to token)).entries.joinToString("&") {
            "${it.key}=${URLEncoder.encode(it.value ?: "", "UTF-8")}"
        }
        val conn = URL(baseUrl + method).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { it.write(body.toByteArray()) }
        // A 4xx or 5xx status makes inputStream throw an IOException, which reaches the caller's
        // scope.
        val bean: T = conn.inputStream.reader().use { Gson().fromJson(it, type) }
        // Result "-1" is posted to RxManager as tokenException and cancels the call, so callers
        // never receive a "-1" bean.
        if (bean.result == "-1") {
            RxManager.post("tokenException", bean.resultNote)
            throw CancellationException(bean.resultNote)
        }
        bean
    }

suspend fun login(phone: String, password: String) =
    post<LoginBean>("login", "phone" to phone, "password" to password, needToken = false)

suspend fun versionUpdate() = post<VersionBean>("versionUpdate", needToken = false)

suspend fun getMsgCount() = post<MsgCountBean>("getMsgCount")

suspend fun getcustomerdetail() = post<CustomerBean>("getcustomerdetail")

/**
 * dateType is read from app-wide storage at call time, so the latest publish-time choice applies.
 */
suspend fun ditudongtailist(categoryId: String?, showType: String?, lon: String?, lat: String?, keyword: String?, area: String?) =
    post<BaseBean<DataListBean>>(
        "ditudongtailist", "categoryId" to categoryId, "showType" to showType, "lon" to lon, "lat" to lat,
        "keyword" to keyword, "area" to area, "dateType" to BaseApplication.instance.dateType
    )

/**
 * Runs post in the given scope's context, so cancelling that scope also cancels this call.
 */
suspend fun dongtaixufei(scope: CoroutineScope, id: String, day: String, payType: String) = withContext(scope.coroutineContext) {
    post<PayResultBean>("dongtaixufei", "id" to id, "day" to day, "payType" to payType)
}

suspend fun dongtaixiangqing(id: String?) = post<DetailBean>("dongtaixiangqing", "id" to id)

suspend fun fenleilist() = post<BaseBean<FenleiBean>>("fenleilist")

suspend fun xuanzefenlei(categoryId: String?) = post<BaseBean<Any>>("xuanzefenlei", "categoryId" to categoryId)

suspend fun fabudongtai(
    title: String, content: String, address: String?, lon: String, lat: String, area: String, categoryId: String
) = post<BaseBean<Any>>(
    "fabudongtai", "title" to title, "content" to content, "address" to address, "lon" to lon, "lat" to lat,
    "area" to area, "categoryId" to categoryId
)

suspend fun wodefabu() = post<BaseBean<DataListBean>>("wodefabu")
