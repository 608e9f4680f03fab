// Stand-in for the WeChat OpenSDK (a billing service; the served SDK fails bytecode verification under
// Robolectric): it tells whether WeChat is installed and sends no payment, so every order stays unpaid.
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.pm.PackageManager
import com.tencent.mm.opensdk.modelpay.PayReq

interface IWXAPI {
    val isWXAppInstalled: Boolean
    fun registerApp(appId: String?): Boolean
    fun sendReq(req: PayReq): Boolean
}

object WXAPIFactory {
    @JvmStatic
    fun createWXAPI(context: Context, appId: String?): IWXAPI = object : IWXAPI {
        override val isWXAppInstalled = try {
            context.packageManager.getPackageInfo("com.tencent.mm", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        override fun registerApp(appId: String?) = isWXAppInstalled
        override fun sendReq(req: PayReq) = false
    }
}
