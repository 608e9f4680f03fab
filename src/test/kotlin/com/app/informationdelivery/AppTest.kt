/*
 * Robolectric base class for the app's UI tests. A local AppServer starts before each test and
 * stops after it. Helpers log in through the real API, launch the main screen, and find and click
 * views and dialogs by their visible text. Since the app works asynchronously, tests move the main
 * looper forward with waitUntil or settle instead of assuming work is finished when a call
 * returns.
 */
package com.app.informationdelivery

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.app.informationdelivery.ext.user_id
import com.app.informationdelivery.ui.MainActivity
import com.lixinkeji.api.login
import com.lixinkeji.extension.token
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.AppServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startServer() = AppServer.start()

    @After
    fun stopServer() = AppServer.stop()

    /**
     * Polls condition, advancing the paused main looper by 50ms of clock time and sleeping 10ms of
     * real time each round so background work can post back. Fails with a message naming what
     * after 10 real seconds.
     */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Logs in through the API while blocking the test thread, and stores the token and user id as
     * the app does; a reply without a token throws at the !!.
     */
    fun loginAs(phone: String = "13800000001") = runBlocking {
        val bean = login(phone, "123456")
        app.token = bean.token!!
        app.user_id = bean.uid
    }

    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Waits a fixed span of real time while still pumping the main looper, so pending async work
     * can land.
     */
    fun settle(millis: Long = 1000) {
        val end = System.currentTimeMillis() + millis
        waitUntil { System.currentTimeMillis() > end }
    }

    /**
     * Keeps only showing dialogs whose context unwraps to owner and that have a shown view whose
     * whole text equals text.
     */
    fun dialogs(text: String, owner: Activity) = ShadowDialog.getShownDialogs()
        .filter { it.isShowing && it.context.activity() == owner && text in texts(it.window!!.decorView) }

    /**
     * Clicks the first TextView, depth first, whose text is exactly text, without checking its
     * visibility, and then idles the looper so click handlers finish. Throws if no view matches.
     */
    fun click(root: View, text: String) {
        find(root, text)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(dialog: Dialog, text: String) = click(dialog.window!!.decorView, text)

    fun pick(text: String) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicks the item in the latest AlertDialog's list whose string form equals text; throws
        // if no item matches.
        list.performItemClick(null, (0 until list.count).first { "${list.adapter.getItem(it)}" == text }, 0)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
     * wrapper.
     */
    private fun Context.activity(): Context = if (this is ContextWrapper && this !is Activity) baseContext.activity() else this

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Collects the text of shown TextViews only, in child order; a hidden parent hides its whole
     * subtree.
     */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
