package com.app.informationdelivery.ui.home.tab4.activity

internal class ApkDownloadAction1(
    act: UpdateAct
):()->Unit {
    val act=act
    override fun invoke() {
        act.aliyunOssDownloadApk()
    }
}
