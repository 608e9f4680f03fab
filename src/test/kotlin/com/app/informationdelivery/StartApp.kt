package com.app.informationdelivery

import android.content.Intent
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class StartApp : AppTest() {
    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<android.app.Activity>, launcher).setup().get()
        val end = System.currentTimeMillis() + 3000
        waitUntil { System.currentTimeMillis() > end }
        println("== ${activity.javaClass.simpleName}: " + texts(activity.window.decorView).filter { it.isNotBlank() })
        ShadowDialog.getShownDialogs().filter { it.isShowing }
            .forEach { println("== dialog: " + texts(it.window!!.decorView).filter { t -> t.isNotBlank() }) }
    }
}
