package com.app.informationdelivery

import android.content.Intent
import com.app.informationdelivery.ui.home.tab4.activity.UpdateAct
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.AppServer
import java.io.File

class UpdateTest : AppTest() {
    @Test
    fun aNewerVersionIsDownloadedAndInstalled() {
        val main = launchMain()
        waitUntil { dialogs("版本更新", main).isNotEmpty() }
        assertTrue("暂不更新" in texts(dialogs("版本更新", main)[0].window!!.decorView))
        click(dialogs("版本更新", main)[0], "立即更新")
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val install = started(main)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        assertEquals(100, main.binding.seekBar.progress)
        val apk = "informationdelivery/apk/informationdelivery-1.1.0.apk"
        assertArrayEquals(File("stubs/oss/$apk").readBytes(), File(main.getExternalFilesDir(null), apk.substringAfterLast("/")).readBytes())
    }

    @Test
    fun aForcedUpdateOfAMissingFileTellsTheFailure() {
        AppServer.version["type"] = "1"
        AppServer.version["url"] = "https://informationdelivery.oss-cn-hangzhou.aliyuncs.com/apk/missing.apk"
        val main = launchMain()
        waitUntil { dialogs("版本更新", main).isNotEmpty() }
        assertTrue("暂不更新" !in texts(dialogs("版本更新", main)[0].window!!.decorView))
        click(dialogs("版本更新", main)[0], "立即更新")
        waitUntil { toast() == "更新异常，请再次点击更新" }
    }

    @Test
    fun theUpdateScreenChecksTheVersion() {
        val update = Robolectric.buildActivity(UpdateAct::class.java).setup().get()
        assertEquals("当前版本：1.0.0", update.binding.tvVersion.text.toString())
        update.binding.tvCheckVersion.performClick()
        waitUntil { dialogs("版本更新", update).isNotEmpty() }

        AppServer.version["version"] = "1.0.0"
        val main = launchMain()
        update.binding.tvCheckVersion.performClick()
        waitUntil { toast() == "当前已是最新版本" }
        assertTrue(dialogs("版本更新", main).isEmpty())
    }
}
