/*
 * Tests for the main screen: the login prompt shown when there is no valid token, the login form's
 * checks, the message count badge, switching fragments by tab and by event, and the publish
 * button.
 */
package com.app.informationdelivery

import com.app.informationdelivery.ext.getUser_category_id
import com.app.informationdelivery.ext.user_name
import com.app.informationdelivery.ui.LoginAct
import com.app.informationdelivery.ui.home.PublishDynamicAct
import com.app.informationdelivery.ui.home.tab3.fragment.Tab3Fragment
import com.app.informationdelivery.ui.home.tab4.fragment.Tab4Fragment
import com.drake.channel.sendEvent
import com.lixinkeji.extension.token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import server.AppServer

class MainScreenTest : AppTest() {
    @Test
    fun loginFromThePromptStoresTheUsersDetails() {
        val main = launchMain()
        waitUntil { dialogs("请先登录", main).isNotEmpty() }
        // Even after pending work settles, exactly one prompt must be showing, not one per
        // trigger.
        settle()
        assertEquals(1, dialogs("请先登录", main).size)
        click(dialogs("请先登录", main)[0], "去登录")
        val login = Robolectric.buildActivity(LoginAct::class.java, started(main)).setup().get()
        login.binding.etPhone.setText("13800000001")
        login.binding.etPassword.setText("654321")
        login.binding.btnLogin.performClick()
        // A wrong password is reported by a toast and the screen stays open.
        waitUntil { toast() == "密码错误" }
        login.binding.etPassword.setText("123456")
        login.binding.btnLogin.performClick()
        // Success finishes the login screen and stores the user's name and category.
        waitUntil { login.isFinishing && main.user_name == "张三" }
        assertEquals("1", main.getUser_category_id())
    }

    @Test
    fun aRejectedTokenPromptsOnce() {
        // A stored but stale token must lead to the same single prompt.
        app.token = "expired"
        val main = launchMain()
        waitUntil { dialogs("请先登录", main).isNotEmpty() }
        settle()
        assertEquals(1, dialogs("请先登录", main).size)
    }

    @Test
    fun emptyFieldsAreToldAndNotSent() {
        val login = Robolectric.buildActivity(LoginAct::class.java).setup().get()
        login.binding.btnLogin.performClick()
        assertEquals("请输入手机号", toast())
        login.binding.etPhone.setText("13800000001")
        login.binding.btnLogin.performClick()
        assertEquals("请输入密码", toast())
        // Neither refused attempt may have stored a token.
        assertTrue(app.token.isEmpty())
    }

    @Test
    fun tabsBadgeAndTabEvents() {
        loginAs()
        val main = launchMain()
        // The seeded user starts with a message count of 3, shown on the badge.
        waitUntil { "3" in texts(main.binding.tabIndicator) && main.user_name == "张三" }
        // Zeroing the count on the server and sending the refresh event must clear the badge.
        AppServer.users[0]["msgcount"] = "0"
        sendEvent("", "tag_refresh_message_count")
        waitUntil { "3" !in texts(main.binding.tabIndicator) }

        // The fragment list is read once; the same fragment objects are checked after each switch.
        val fragments = main.supportFragmentManager.fragments
        click(main.binding.appTabBar, "我的")
        settle(200)
        val tab4 = fragments.first { it is Tab4Fragment }
        assertEquals(listOf(tab4), fragments.filter { !it.isHidden })
        assertTrue("张三" in texts(tab4.requireView()))

        click(main.binding.appTabBar, "消息")
        // After the message tab is tapped, a tag_main_index event carrying 3 must switch to the
        // fragment at index 3, leaving only Tab4Fragment visible.
        sendEvent(3, "tag_main_index")
        settle(200)
        assertEquals(listOf(tab4), fragments.filter { !it.isHidden })
        assertTrue(fragments.first { it is Tab3Fragment }.isHidden)

        // The publish tab opens the publish screen and does not switch fragments.
        click(main.binding.appTabBar, "发布")
        assertEquals(PublishDynamicAct::class.java.name, started(main).component!!.className)
    }
}
