/*
 * Checks the server for a newer app version, then downloads the APK from OSS and starts the system
 * installer. Clicking tvCheckVersion calls versionUpdate inside scopeDialog. When the result is
 * "0" and the version differs from the installed one, commonDialog is shown with
 * ApkDownloadAction. OssUtil reports through this activity's callback methods. Each callback only
 * posts a coded Message to mHandler, whose handleMessage updates the progress views or hands the
 * finished file to installApk.
 */
package com.app.informationdelivery.ui.home.tab4.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.core.content.FileProvider
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.app.informationdelivery.databinding.ActUpdateBinding
import com.app.informationdelivery.utils.OssUtil
import com.drake.net.utils.scopeDialog
import com.drake.net.utils.scopeNetLife
import com.lixinkeji.api.versionUpdate
import com.lixinkeji.base.BaseActivity
import com.lixinkeji.bean.BaseBean
import com.lixinkeji.bean.DataListBean
import com.lixinkeji.extension.commonDialog
import com.lixinkeji.extension.gone
import com.lixinkeji.extension.onClick
import com.lixinkeji.extension.toast
import com.lixinkeji.extension.visible
import java.io.File

class UpdateAct:BaseActivity<ActUpdateBinding>(), OssUtil.OSSDownLoadHelperCallback {
    /**
     * Filled from the package manager in iniView and compared with the server version to decide
     * whether an update is offered.
     */
    var currentVersion:String?=""
    /**
     * Holds the download location from the last successful check; aliyunOssDownloadApk reads it,
     * so a check must have set it first.
     */
    var apkUrl=""
    private var baseBean: BaseBean<DataListBean>? = null
    override fun title(): String = "版本升级"
    override fun getViewBinding(): ActUpdateBinding =
        ActUpdateBinding.inflate(layoutInflater)
    override fun iniView() {
        getAppVersionName()
    }
    override fun onClick() {
       getBinding().tvCheckVersion.onClick {
            scopeDialog {
                versionUpdate().run {
                    // Only a "0" result is handled; any other result shows nothing.
                    if (result == "0") {
                        apkUrl = "${url}"
                        // Plain string equality, so "1.2" and "1.2.0" count as different and the
                        // update dialog is still offered.
                        if (currentVersion == version) {
                            toast("当前已是最新版本")
                        } else if (type == "0") {
                            commonDialog("版本更新", "${content}", "暂不更新", "立即更新", null, ApkDownloadAction(this@UpdateAct))
                        } else {
                            commonDialog("版本更新", "${content}", null, "立即更新", null, ApkDownloadAction(this@UpdateAct))
                        }
                    }
                }
            }
        }
    }

    internal fun aliyunOssDownloadApk(){
        var ossUtil=OssUtil(this@UpdateAct)
        // OSSStas is called before downLoadFile on the same instance; progress and the result come
        // back through this activity's callbacks.
        ossUtil.OSSStas()
        ossUtil.downLoadFile(apkUrl,this)
    }

    private fun downLoadApk(){
        var binding=getBinding()
        // The progress row is shown before the download starts, and every 1001 message shows it
        // again.
        binding.llProgress.visible()
        scopeNetLife {
            scopeNetLife {
                aliyunOssDownloadApk()
            }
        }
    }

    // 1001: progress "percent|total|downloaded", 1002: finished file, 1003: failure
    private val mHandler=object : Handler(){
        override fun handleMessage(msg: Message) {
            Log.e("handleMessage",""+msg.what)
            when(msg.what){
                1001 ->{
                    getBinding().llProgress.visible()
                    // obj is "percent|total|downloaded"; the first field goes straight into the
                    // seek bar.
                    getBinding().seekBar.setProgress(msg.obj.toString().split("|").get(0).toInt());
                    // Both byte counts use integer division by 1024 twice, so 15728640 bytes shows
                    // as 15MB and anything under 1048576 shows as 0MB.
                    getBinding().tvProgress.setText("文件大小"+msg.obj.toString().split("|").get(1).toInt()/1024/1024+"MB,已下载"+msg.obj.toString().split("|").get(2).toInt()/1024/1024+"MB");
                }
                1002 ->{
                    getBinding().llProgress.gone()
                    // obj is the File passed to onSuccess; the progress row is hidden before the
                    // installer starts.
                    installApk(msg.obj as File)
                }
                1003 ->{
                    toast("更新异常，请再次点击更新")
                }
            }
        }
    }

    internal  fun installApk(file: File) {
        val intent = Intent()
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            //注意修改authority
            val contentUri = FileProvider.getUriForFile(this, "com.app.informationdelivery.filepaths", file)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        startActivity(intent)
    }

    /**
     * Each callback only packs its data into a Message; all view work happens in mHandler.
     */
    override fun onSuccess(file: File?) {
        var msg=Message()
        msg.obj=file
        msg.what=1002
        mHandler.sendMessage(msg)
    }

    /**
     * Both exception arguments are ignored; the user only sees a retry toast.
     */
    override fun onFailure(clientException: ClientException?, serviceException: ServiceException?) {
        var msg=Message()
        msg.obj=""
        msg.what=1003
        mHandler.sendMessage(msg)
    }

    /**
     * Fields are joined with "|" in the order handleMessage splits them: percent, total bytes,
     * downloaded bytes.
     */
    override fun onProgress(current: Int, max: Long, currentSize: Long) {
        var msg=Message()
        msg.obj=current.toString()+"|"+max+"|"+currentSize
        msg.what=1001
        mHandler.sendMessage(msg)
    }

    internal fun getFilesPath(context: Context):String {
        var path: String
        // App-specific external storage is used when it is mounted or not removable; otherwise
        // internal filesDir is used.
        if ("mounted" == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            path = context.getExternalFilesDir(null)!!.path

        } else {
            path = context.filesDir.path
        }
        return path
    }

    private fun getAppVersionName(){
        var pm=getPackageManager()
        var pi:PackageInfo?=null
        try {
            pi = pm.getPackageInfo(getPackageName(), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
        }
        // The version name is stored for the update comparison and shown in tvVersion.
        currentVersion=pi!!.versionName
        getBinding().tvVersion.setText("当前版本："+currentVersion)
    }
}
