/*
 * Tests for the home tab: listing posts by city, date and category, switching between list and
 * map, the location permission prompt, keyword search, and how the post detail reacts to channel
 * events. home logs in, grants location if asked, launches the main screen, waits for category "1"
 * and then feeds a fixed Hangzhou fix into the tab's location listener. listed waits until the
 * list shows exactly the given titles in order.
 */
package com.app.informationdelivery

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.app.informationdelivery.ext.getCur_show_type
import com.app.informationdelivery.ext.getUser_category_id
import com.app.informationdelivery.ui.MainActivity
import com.app.informationdelivery.ui.home.tab1.activity.CustomRecyclerAct
import com.app.informationdelivery.ui.home.tab1.activity.DynamicDetailAct
import com.app.informationdelivery.ui.home.tab1.activity.SearchAct
import com.app.informationdelivery.ui.home.tab1.fragment.Tab1Fragment
import com.drake.brv.utils.bindingAdapter
import com.drake.channel.sendEvent
import com.lixinkeji.bean.Comment
import com.lixinkeji.bean.DataListBean
import com.lixinkeji.bean.Reply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.AppServer

class HomeTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var tab1: Tab1Fragment

    private fun home(granted: Boolean = true) {
        loginAs()
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        main = launchMain()
        tab1 = main.supportFragmentManager.fragments.first { it is Tab1Fragment } as Tab1Fragment
        waitUntil { main.getUser_category_id() == "1" }
        if (granted) tab1.mLocationListener.onLocationChanged(AMapLocation("gps").apply {
            province = "浙江省"; city = "杭州市"; district = "西湖区"; latitude = 30.28; longitude = 120.13
        })
    }

    /**
     * Titles in adapter order; a missing model list counts as empty.
     */
    private fun titles(rv: RecyclerView) = rv.bindingAdapter.models.orEmpty().map { (it as DataListBean).title }

    private fun listed(vararg titles: String) {
        waitUntil("list ${titles.toList()}") { titles(tab1.binding.recycler) == titles.toList() }
        // The extra settle lets any load still pending land before the next step.
        settle(800)
    }

    @Test
    fun aFixListsThatCitysPostsOfTheCategoryAndTheMapOpensThem() {
        home()
        tab1.binding.refresh.autoRefresh()
        listed("招聘前端开发工程师若干名", "招聘仓库管理员")
        // A fix with an error code must leave the city from the earlier fix in place.
        tab1.mLocationListener.onLocationChanged(AMapLocation("").apply { errorCode = 12 })
        assertEquals("杭州市", tab1.binding.tvCity.text.toString())
        tab1.binding.rlExchange.performClick()
        // Show type "2" marks map mode after the toggle.
        assertEquals("2", main.getCur_show_type())
        val map = tab1.binding.map
        settle()
        // Zooms out so both markers are on screen, then taps 10px above the position of marker
        // "1". The down and up events come 50ms apart, since time + 50 * action gives time for
        // ACTION_DOWN (0) and time + 50 for ACTION_UP (1). The tap must open that post's detail.
        map.map.moveCamera(CameraUpdateFactory.zoomTo(10f))
        waitUntil { map.map.mapScreenMarkers.size == 2 }
        val marker = map.map.mapScreenMarkers.first { it.snippet == "1" }
        val point = map.map.projection.toScreenLocation(marker.position)
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * action, action, point.x.toFloat(), point.y - 10f, 0))
        }
        settle(500)
        val detail = started(main)
        assertEquals(DynamicDetailAct::class.java.name, detail.component!!.className)
        assertEquals("1", detail.getStringExtra("id"))
    }

    @Test
    fun cityDateAndCategoryFilterTheList() {
        home()
        tab1.binding.tvCity.performClick()
        pick("南京")
        // The city pick starts a geocode, and the test answers it by calling onGeocodeSearched
        // directly with the chosen city's coordinates.
        tab1.onGeocodeSearched(GeocodeResult(GeocodeQuery("南京", "中国"),
            listOf(GeocodeAddress().apply { latLonPoint = LatLonPoint(32.05, 118.79) })), 1000)
        listed("招聘餐厅服务员")

        tab1.binding.tvCity.performClick()
        pick("杭州市")
        tab1.onGeocodeSearched(GeocodeResult(GeocodeQuery("杭州市", "中国"),
            listOf(GeocodeAddress().apply { latLonPoint = LatLonPoint(30.28, 120.13) })), 1000)
        // Back in Hangzhou both posts return; picking the today option then keeps only one.
        listed("招聘前端开发工程师若干名", "招聘仓库管理员")
        tab1.binding.btnDate.performClick()
        pick("今天")
        listed("招聘前端开发工程师若干名")

        tab1.binding.btnCategory.performClick()
        // The category picker is started by intent, so it is built from the intent that main
        // recorded.
        val categories = Robolectric.buildActivity(CustomRecyclerAct::class.java, started(main)).setup().get()
        waitUntil { categories.binding.recycler.adapter!!.itemCount == 3 }
        // Lays the list out so its rows exist for click to find.
        categories.binding.recycler.layout(0, 0, 1080, 1920)
        click(categories.binding.recycler, "二手")
        // Choosing a category finishes the picker and stores the new id.
        waitUntil { categories.isFinishing && main.getUser_category_id() == "2" }
        tab1.binding.btnDate.performClick()
        // Resets the date filter so the category change alone decides the list.
        pick("全部")
        listed("九成新自行车转让")
    }

    @Test
    fun withoutPermissionTheMapStaysOff() {
        home(granted = false)
        tab1.binding.rlExchange.performClick()
        // Without permission, the map toggle shows a dialog. Its button leads to a failure dialog
        // and to the app settings screen, and the show type stays "1".
        click(dialogs("开启位置权限", main).last(), "去授权")
        assertTrue(dialogs("获取位置权限失败", main).isNotEmpty())
        assertEquals("1", main.getCur_show_type())
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(main).action)
    }

    @Test
    fun searchFindsByKeyword() {
        loginAs()
        val search = Robolectric.buildActivity(SearchAct::class.java).setup().get()
        search.binding.tvSearch.performClick()
        // An empty keyword is refused with a toast.
        assertEquals("请输入关键字", toast())
        search.binding.etKeyword.setText("自行车")
        search.binding.tvSearch.performClick()
        waitUntil { titles(search.binding.recycler) == listOf("九成新自行车转让") }
    }

    @Test
    fun theDetailShowsThePostAndItsEvents() {
        loginAs()
        val intent = android.content.Intent(app, DynamicDetailAct::class.java).putExtra("id", "3")
        // Opens and destroys one detail screen and sends 70 unrelated events first, so the live
        // screen opened next is checked after a destroyed one and a burst of traffic.
        Robolectric.buildActivity(DynamicDetailAct::class.java, intent).setup().destroy()
        repeat(70) { sendEvent("", "tag_none") }
        val detail = Robolectric.buildActivity(DynamicDetailAct::class.java, intent).setup().get()
        waitUntil { detail.binding.tvTitle.text.toString() == "九成新自行车转让" }
        sendEvent(Comment("张三", "还在吗"), "tag_comment_success")
        sendEvent(Reply("李四", "在的"), "tag_reply_success")
        // Comment and reply events append one line each, in the forms "name：content" and "name
        // 回复：content".
        waitUntil { detail.binding.tvComments.text.toString() == "张三：还在吗\n李四 回复：在的\n" }
        for ((i, tag) in listOf("tag_refresh_dynamic_detail", "tag_follow_success", "tag_zan_success", "tag_collect_success").withIndex()) {
            // The server title is changed before each tag is sent, so a new title on screen proves
            // that the tag made the screen fetch the post again.
            AppServer.posts.first { it["id"] == "3" }["title"] = "自行车$i"
            sendEvent("", tag)
            waitUntil(tag) { detail.binding.tvTitle.text.toString() == "自行车$i" }
        }
    }
}
