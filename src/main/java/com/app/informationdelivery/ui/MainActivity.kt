/*
 * Hosts the four-tab home screen and starts background work when it opens: it reads the installed
 * version name, asks the server for an update, and loads the user profile and the unread message
 * count. When an update is accepted, OssUtil downloads the APK and reports back through the
 * OSSDownLoadHelperCallback methods. Each of those callbacks becomes a Message coded 1001, 1002 or
 * 1003 for mHandler, so the progress display and the install step run on mHandler's thread. Event
 * subscriptions registered in iniView let other screens refresh the count or profile, switch tabs,
 * or raise a login prompt, and hasDialog is shared between them. The update check fills
 * currentVersion and apkUrl before the version comparison and the download read them.
 */
package com.app.informationdelivery.ui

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
import cn.jpush.android.api.JPushInterface
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.app.informationdelivery.R
import com.app.informationdelivery.databinding.ActivityMainBinding
import com.app.informationdelivery.ext.user_category_id
import com.app.informationdelivery.ext.user_category_name
import com.app.informationdelivery.ext.user_fans_count
import com.app.informationdelivery.ext.user_follow_count
import com.app.informationdelivery.ext.user_icon
import com.app.informationdelivery.ext.user_id
import com.app.informationdelivery.ext.user_name
import com.app.informationdelivery.ext.user_phone
import com.app.informationdelivery.ui.home.PublishDynamicAct
import com.app.informationdelivery.ui.home.tab1.fragment.Tab1Fragment
import com.app.informationdelivery.ui.home.tab2.fragment.Tab2Fragment
import com.app.informationdelivery.ui.home.tab3.fragment.Tab3Fragment
import com.app.informationdelivery.ui.home.tab4.fragment.Tab4Fragment
import com.app.informationdelivery.utils.OssUtil
import com.drake.channel.receiveEvent
import com.drake.logcat.LogCat
import com.drake.net.Get
import com.drake.net.component.Progress
import com.drake.net.interfaces.ProgressListener
import com.drake.net.utils.scopeDialog
import com.drake.net.utils.scopeNetLife
import com.lixinkeji.api.getMsgCount
import com.lixinkeji.api.getcustomerdetail
import com.lixinkeji.api.versionUpdate
import com.lixinkeji.base.BaseActivity
import com.lixinkeji.base.RxManager
import com.lixinkeji.extension.commonDialog
import com.lixinkeji.extension.gone
import com.lixinkeji.extension.saveSuccessDialog
import com.lixinkeji.extension.start
import com.lixinkeji.extension.toast
import com.lixinkeji.extension.visible
import java.io.File

class MainActivity : BaseActivity<ActivityMainBinding>(), OssUtil.OSSDownLoadHelperCallback {
    /**
     * Starts at 0, so the first tab shows at startup. A tag_main_index event overwrites it and
     * applies it at once.
     */
    private var tabIndex: Int = 0

    override fun isCanExit(): Boolean {
        return true
    }

    override fun startPadding(): Boolean {
        return false
    }

    override fun topBarHide(): Boolean {
        return true
    }


    /**
     * Shared by the tokenException and tag_unLogin_tips handlers so that repeated triggers open
     * one login prompt. Only a tag_dialog_dismiss event clears it; until then, further triggers
     * are ignored.
     */
    private var hasDialog = false
    private val rxManager = RxManager()

    override fun getViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun iniView() {
        // getAppVersionName starts the update check itself once currentVersion is set, so the
        // comparison never reads the initial empty string.
        getAppVersionName()
        getMessageCount()
        binding.run {

            receiveEvent<String>("tag_refresh_message_count") {
                getMessageCount()
            }

            rxManager.on("tokenException") {
                if (!hasDialog) {
                    hasDialog = true

                    this@MainActivity.commonDialog("温馨提示", "请先登录", "取消", "去登录", null, {
                        goLogin(this@MainActivity)
                    })
                }
            }


            receiveEvent<String>("tag_dialog_dismiss") {
                hasDialog = false
            }

            receiveEvent<String>("tag_unLogin_tips") {
                if (!hasDialog) {
                    hasDialog = true
                    this@MainActivity.commonDialog(
                        "温馨提示",
                        "请先登录",
                        "取消",
                        "去登录",
                        null,
                        {
                            goLogin(this@MainActivity)
                        })
                }
            }
            receiveEvent<String>("tag_refresh_user_info") {
                getUserDetail()
            }
            // Makes the same show and setTab pair of calls that onClick uses when the tabs are
            // first built.
            receiveEvent<Int>("tag_main_index") {
                tabIndex = it
                appTabBar.show(tabIndex)
                appTabBar.setTab(tabIndex)
            }
        }

        getUserDetail()
    }

    private var currentVersion: String? = ""
    private fun getAppVersionName() {
        binding.run {
            // 获取packagemanager的实例
            val packageManager: PackageManager = packageManager
            // getPackageName()是你当前类的包名
            var packInfo: PackageInfo? = null
            try {
                // Flag 0 requests no extra package details, because only versionName is read
                // afterwards.
                packInfo = packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            currentVersion = packInfo!!.versionName

            getUpdateData()
        }
    }

    private fun getUpdateData() {
        scopeDialog {
            versionUpdate().run {
                // Only a result of "0" is acted on. Any other result leaves apkUrl unchanged and
                // shows no dialog.
                if (result == "0") {
                    apkUrl = "${url}"


                    // This is a plain inequality, not an ordering. A server version "1.2" against
                    // an installed "1.3" still prompts, as does any other mismatch.
                    if (currentVersion != version) {
                        // With type "0", a cancel label is passed so the user can postpone. Any
                        // other type passes null for that label, leaving only the update action.
                        if (type == "0") {
                            commonDialog("版本更新", "${content}", "暂不更新", "立即更新", null, {
                                aliyunOssDownloadApk()
                            }
                            )
                        } else {
                            commonDialog("版本更新", "${content}", null, "立即更新", null, {
                                aliyunOssDownloadApk()
                            })
                        }
                    }
                }
            }

        }
    }

    /**
     * Filled from the update response's url and read by aliyunOssDownloadApk, so it stays empty
     * until a successful update check.
     */
    var apkUrl = ""

    /**
     * OSSStas is called on the helper before downLoadFile. This activity is passed as the callback
     * that later receives onProgress, onSuccess and onFailure.
     */
    fun aliyunOssDownloadApk() {
        val helper = OssUtil(this@MainActivity)
        helper.OSSStas()
        helper.downLoadFile(apkUrl, this@MainActivity)
    }


    /**
     * 下载中回调mHandler
     */
    private val mHandler: Handler = object : Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the activity.
        // View updates here therefore run on that thread, whichever thread sent the message.
        override fun handleMessage(msg: Message) {
            Log.e("handleMessage","" + msg.what)
            when (msg.what) {
                1001 -> {
                    binding.run {
                        llProgress.visible()

                        // The payload is the "progress|totalSize|currentSize" string built in
                        // onProgress; its first field drives the bar directly.
                        seekBar.progress =
                            msg.obj.toString().split("|")[0].toInt()

                        // Example: obj "45|10485760|4718592" gives a bar at 45, a total of
                        // 10485760/1024/1024 = 10 MB and a current size of 4718592/1024/1024 = 4
                        // MB. The current size shows 4 because integer division drops the 0.5.
                        val totalSize = msg.obj.toString().split("|")[1].toInt()/1024/1024
                        val currentSize = msg.obj.toString().split("|")[2].toInt()/1024/1024
                        tvProgress.text = "文件大小${totalSize}MB,已下载${currentSize}MB"

                    }
                }
                1002 -> {
                    binding.run {
                        // onSuccess places the downloaded File in obj, which is what this cast
                        // relies on.
                        val file = msg.obj as File
                        llProgress.gone()
                        installApk(file)
                    }
                }
                // onFailure's empty obj is not read; only the code matters here.
                1003 -> {
                    toast("更新异常，请再次点击更新")
                }
            }
        }
    }

    private fun downLoadApk() {
        binding.run {
            llProgress.visible()

            scopeNetLife {
                Get<File>(apkUrl) {
                    val index = apkUrl.lastIndexOf("/", apkUrl.lastIndexOf(""))
                    val fileName = apkUrl.substring(index + 1) + ".apk"
                    setDownloadFileName(fileName)
                    val filesPath = this@MainActivity.getFilesPath(this@MainActivity)

                    setDownloadDir(filesPath)
                    Log.e("-------------", "downloadData: " + this@MainActivity.filesDir.path)
                    setDownloadMd5Verify()

                    addDownloadListener(object : ProgressListener() {
                        override fun onProgress(p: Progress) {
                            // 注意此处涉及线程安全问题
                            this@MainActivity.binding.seekBar?.post {
                                val progress = p.progress()
                                seekBar.progress = progress
                                tvProgress.text = ("下载进度: " + progress
                                        + "% 下载速度: " + p.speedSize()
                                        + "     \n\n文件大小: " + p.totalSize()
                                        + "  已下载: " + p.currentSize()
                                        + "  剩余大小: " + p.remainSize()
                                        + "\n\n已使用时间: " + p.useTime()
                                        + "  剩余时间: " + p.remainTime())
                            }
                        }
                    })
                }.await().run {
                    this@MainActivity.saveSuccessDialog("下载成功")
                    llProgress.gone()

                    this@MainActivity.installApk(this)
                }
            }
        }
    }


    /**
     * Uses the app's external files directory when external storage is mounted or not removable.
     * Otherwise it falls back to the internal filesDir.
     */
    fun getFilesPath(context: Context): String {
        return (if (("mounted" == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable())) context.getExternalFilesDir(
            null
        )?.path else context.filesDir.path)!!
    }

    /**
     * Opens the system package viewer for the file in a new task, because the APK type is set on
     * the intent data.
     */
    private fun installApk(file: File) {
        LogCat.e(file.path)
        LogCat.e("file.exists()-->" + file.exists())
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_VIEW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match a FileProvider declared for this app, or
            // getUriForFile throws.
            val contentUri =
                FileProvider.getUriForFile(
                    this,
                    "com.app.informationdelivery.filepaths",
                    file
                )
            LogCat.e(contentUri.path)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Lets the receiving installer read the content URI without broader storage access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")

        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Before API 24, a plain file URI is accepted as the intent data.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }

        startActivity(intent)
    }


    /**
     * On a "0" result, copies the profile fields into the user_* extension properties. Other
     * screens can read them there after a tag_refresh_user_info event triggers this again.
     */
    private fun getUserDetail() {
        scopeNetLife {
            getcustomerdetail().run {
                if (result == "0") {
                    this@MainActivity.user_id = id
                    this@MainActivity.user_icon = "${image}"
                    this@MainActivity.user_phone = phone
                    this@MainActivity.user_name = "${name}"
                    this@MainActivity.user_follow_count = guanzhucount
                    this@MainActivity.user_fans_count = fensicount
                    this@MainActivity.user_category_name = "${fenleiname}"
                    this@MainActivity.user_category_id = "${fenleiid}"

                    // Registers the user id as the JPush alias. The sequence argument is the
                    // current time in milliseconds truncated to Int.
                    JPushInterface.setAlias(
                        this@MainActivity,
                        System.currentTimeMillis().toInt(),
                        this@MainActivity.user_id
                    )
                }
            }
        }
    }

    /**
     * Builds the tab bar here rather than in iniView. The fragments must be added before commit
     * attaches them to R.id.container.
     */
    override fun onClick() {
        binding.run {
            appTabBar.add(Tab1Fragment())
            appTabBar.add(Tab2Fragment())
            appTabBar.add(Tab3Fragment())
            appTabBar.add(Tab4Fragment())
            appTabBar.commit(supportFragmentManager, R.id.container)

            // The release action on the tab bar opens PublishDynamicAct instead of selecting a
            // tab.
            appTabBar.setOnReleaseClickListener {
                start(PublishDynamicAct::class.java)
            }

            appTabBar.show(tabIndex)
            appTabBar.setTab(tabIndex)
        }

    }

    private fun getMessageCount() {
        binding.run {
            var msgCount = 0
            scopeNetLife {
                val msgCountResult = getMsgCount()
                if (msgCountResult.result == "0") {
                    // A count of "0" clears the indicator text and passes 0 as the second
                    // showReddot argument. Any other count shows the count text and passes 1.
                    if (msgCountResult.count == "0") {
                        tabIndicator.setReddotText("")
                        tabIndicator.showReddot(2, 0)

                    } else {
                        tabIndicator.setReddotText(msgCountResult.count)
                        tabIndicator.showReddot(2, 1)

                    }
                    msgCount = (msgCountResult.count).toInt()
                }


            }
        }

    }

    /**
     * Forwards the finished file to mHandler as code 1002, which hides the progress area and
     * starts installApk.
     */
    override fun onSuccess(file: File) {
        val message = Message()
        message.obj = file
        message.what = 1002
        mHandler.sendMessage(message)
    }

    override fun onFailure(clientException: ClientException?, serviceException: ServiceException?) {
        val message = Message()
        message.obj = ""
        message.what = 1003
        mHandler.sendMessage(message)
    }

    /**
     * Packs the three values into one pipe-separated string, which handleMessage splits back apart
     * by position.
     */
    override fun onProgress(progress: Int, totalSize: Long, currentSize: Long) {
        val message = Message()
        message.obj = "$progress|$totalSize|$currentSize"
        message.what = 1001
        mHandler.sendMessage(message)
    }
}
