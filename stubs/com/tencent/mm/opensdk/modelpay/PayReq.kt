// Stand-in for the WeChat OpenSDK's pay request (the served SDK fails bytecode verification under Robolectric).
package com.tencent.mm.opensdk.modelpay

class PayReq {
    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var packageValue: String? = null
    var nonceStr: String? = null
    var timeStamp: String? = null
    var sign: String? = null
}
