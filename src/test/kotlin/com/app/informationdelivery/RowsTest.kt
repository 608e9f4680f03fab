/*
 * Tests for post rows. They cover the My Posts tab with its remaining-time labels and the
 * renew-and-pay flow. They also bind dynamicHomeList directly for each list type and check which
 * parts each type shows. row builds an adapter of the given type over a detached RecyclerView and
 * binds one post into a fresh holder.
 */
package com.app.informationdelivery

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.informationdelivery.databinding.ItemDynamicBinding
import com.app.informationdelivery.ui.home.adpter.dynamicHomeList
import com.app.informationdelivery.ui.home.tab2.fragment.Tab2Fragment
import com.lixinkeji.api.ditudongtailist
import com.lixinkeji.bean.DataListBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.AppServer

class RowsTest : AppTest() {
    @Test
    fun myPostsShowTheTimeLeftAndRenewReachesPayment() {
        loginAs()
        val main = launchMain()
        val tab2 = main.supportFragmentManager.fragments.first { it is Tab2Fragment } as Tab2Fragment
        click(main.binding.appTabBar, "我的发布")
        waitUntil { tab2.binding.recycler.adapter!!.itemCount == 2 }
        settle()
        // Lays the list out tall enough that both rows get view holders.
        tab2.binding.recycler.layout(0, 0, 1080, 3000)
        val (expired, current) = (0..1).map { ItemDynamicBinding.bind(tab2.binding.recycler.findViewHolderForAdapterPosition(it)!!.itemView) }
        // The expired post offers renewal and binds 6 images, while the current one shows its
        // remaining time.
        assertEquals("已到期点击续费", expired.tvDqsj.text.toString())
        assertEquals(6, expired.rcvImg.adapter!!.itemCount)
        assertEquals(View.GONE, expired.tvFollow.visibility)
        assertTrue(current.tvDqsj.text.startsWith("剩余1天23小时"))

        // Each method must create an order and then fail locally with its own toast; the orders
        // record payType "1" for WeChat and "2" for Alipay.
        for ((pay, told) in listOf("微信支付" to "微信支付未完成", "支付宝支付" to "支付未完成")) {
            expired.tvDqsj.performClick()
            pick("7天")
            pick(pay)
            waitUntil(told) { toast() == told }
        }
        assertEquals(listOf("1", "2"), AppServer.orders.map { it["payType"] })
        // A blank Alipay app id on the server must end in the parameter error toast.
        AppServer.pay["alipayAppId"] = ""
        expired.tvDqsj.performClick()
        pick("30天")
        pick("支付宝支付")
        waitUntil { toast() == "支付参数异常" }
    }

    private fun row(type: Int, post: DataListBean): ItemDynamicBinding {
        val rv = RecyclerView(app)
        val adapter = rv.dynamicHomeList(type).apply { models = listOf(post) }
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        return holder.getBinding()
    }

    /**
     * Fetches the post with this id from a list call with no filters.
     */
    private fun post(id: String) = runBlocking { ditudongtailist("", "1", "", "", "", "") }.dataList!!.first { it.id == id }

    @Test
    fun eachTypeBindsItsOwnParts() {
        loginAs()
        val followed = row(2, post("1"))
        // Type 2 shows the follow state; the part of the address after the city is compared.
        assertEquals("已关注" to View.VISIBLE, followed.tvFollow.text.toString() to followed.tvFollow.visibility)
        assertEquals("西湖区文三路90号", followed.tvAddress.text.toString().substringAfter("杭州市"))
        // Clearing the user's follows switches the label to the unfollowed form.
        AppServer.users[0]["follows"] = emptyList<String>()
        assertEquals("关注", row(2, post("1")).tvFollow.text.toString())
        // Type 5 shows the delete button and hides follow.
        assertEquals(View.VISIBLE, row(5, post("1")).btnDeleteRecord.visibility)
        assertEquals(View.GONE, row(5, post("1")).tvFollow.visibility)
        // Setting pingluncount to 9 on the post does not change the count shown, which stays 1.
        assertEquals("1", row(4, post("1").apply { pingluncount = "9" }).tvCommentsNum.text.toString())
        // Type 3 treats an end time that is unparseable or missing as expired.
        assertEquals("已到期点击续费", row(3, post("1").apply { endtime = "明天" }).tvDqsj.text.toString())
        assertEquals("已到期点击续费", row(3, post("1").apply { endtime = null }).tvDqsj.text.toString())
        // Type 2 hides the expiry label.
        assertEquals(View.GONE, row(2, post("1")).tvDqsj.visibility)
    }
}
