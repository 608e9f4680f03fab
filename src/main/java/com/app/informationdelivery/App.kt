/*
 * Application startup. It copies the server base address from a string resource into the shared
 * baseUrl before any request reads it. It then records privacy display and agreement for the AMap
 * location and search SDKs.
 */
package com.app.informationdelivery

import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.ServiceSettings
import com.lixinkeji.api.baseUrl
import com.lixinkeji.base.BaseApplication

class App : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        baseUrl = getString(R.string.base_url)
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        ServiceSettings.updatePrivacyShow(this, true, true)
        ServiceSettings.updatePrivacyAgree(this, true)
    }
}
