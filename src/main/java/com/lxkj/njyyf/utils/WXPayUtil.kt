/*
 * Starts a WeChat payment from a JSON string of pay parameters sent by the server. Each PayReq
 * field is read from its JSON key. A toast follows when WeChat is not installed or the request is
 * not sent.
 */
package com.lxkj.njyyf.utils

import android.content.Context
import com.drake.tooltip.toast
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WXPayUtil {
    fun wxPay(context: Context, paySign: String?) {
        // A null paySign becomes an empty object, which leaves every field null; text that is not
        // a JSON object throws.
        val json = JsonParser.parseString(paySign ?: "{}").asJsonObject
        val req = PayReq().apply {
            appId = json.get("appid")?.asString
            partnerId = json.get("partnerid")?.asString
            prepayId = json.get("prepayid")?.asString
            packageValue = json.get("package")?.asString
            nonceStr = json.get("noncestr")?.asString
            timeStamp = json.get("timestamp")?.asString
            sign = json.get("sign")?.asString
        }
        // The API is created and registered with the app id taken from the payload itself.
        val api = WXAPIFactory.createWXAPI(context, req.appId)
        api.registerApp(req.appId)
        if (!api.isWXAppInstalled || !api.sendReq(req)) toast("微信支付未完成")
    }
}
