/*
 * Function object that, when invoked, starts the APK download on the given UpdateAct.
 */
package com.app.informationdelivery.ui.home.tab4.activity

internal class ApkDownloadAction(
    val act: UpdateAct
):()->Unit {
    override fun invoke() {
        act.aliyunOssDownloadApk()
    }
}
