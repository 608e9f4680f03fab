/*
 * Walks through publishing a post end to end. It covers the field checks on the publish screen,
 * then picking a place on the location screen from a fixed location and injected POI results. It
 * then publishes and finds the new post through the list API under its keyword and city.
 */
package com.app.informationdelivery

import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.app.informationdelivery.ext.setUser_city
import com.app.informationdelivery.ui.home.PublishDynamicAct
import com.app.informationdelivery.ui.home.tab2.activity.LocationActivity
import com.drake.brv.utils.bindingAdapter
import com.lixinkeji.api.ditudongtailist
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class PublishTest : AppTest() {
    @Test
    fun aPlacePickedOnTheMapIsPublished() {
        loginAs()
        // The stored city is set first; the final lookup searches by it.
        app.setUser_city("杭州市")
        val publish = Robolectric.buildActivity(PublishDynamicAct::class.java).setup().get()
        publish.binding.btnPublish.performClick()
        assertEquals("请输入标题", toast())
        publish.binding.etTitle.setText("招聘司机")
        publish.binding.btnPublish.performClick()
        assertEquals("请选择位置", toast())

        publish.binding.tvLocation.performClick()
        val location = Robolectric.buildActivity(LocationActivity::class.java, started(publish)).setup().get()
        location.binding.btnConfirm.performClick()
        // Confirming before any location is known is refused.
        assertEquals("未获取到位置", toast())
        // A fix with an error code must not build the list, so the adapter stays null.
        location.mLocationListener.onLocationChanged(AMapLocation("").apply { errorCode = 12 })
        assertEquals(null, location.binding.recycler.adapter)
        location.mLocationListener.onLocationChanged(AMapLocation("gps").apply { latitude = 30.28; longitude = 120.13 })
        // The camera move starts a nearby search. Its first answer is awaited and then cleared, so
        // only the injected POIs fill the list.
        location.onCameraChangeFinish(CameraPosition(LatLng(30.28, 120.13), 18f, 0f, 0f))
        waitUntil("the offline search answer") { location.listBean.isNotEmpty() }
        settle(800)
        location.listBean.clear()
        val pois = arrayListOf(
            PoiItemV2("a", LatLonPoint(30.281, 120.131), "西湖文化广场", "环城北路"),
            PoiItemV2("b", LatLonPoint(30.282, 120.132), "武林广场", "体育场路")
        )
        location.onPoiSearched(PoiResultV2.createPagedResult(PoiSearchV2.Query("", "", ""), null, 1, pois), 1000)
        // Results follow a leading current-position entry, which starts out checked at index 0.
        assertEquals(listOf("[位置]", "西湖文化广场", "武林广场"), location.listBean.map { it.title })
        val adapter = location.binding.recycler.bindingAdapter
        assertEquals(listOf(0), adapter.checkedPosition)
        // With nothing checked, confirm is refused.
        adapter.checkedAll(false)
        location.binding.btnConfirm.performClick()
        assertEquals("请选择位置", toast())

        settle(300)
        // Picking the first POI row and confirming sends its name and address back to the publish
        // screen on two lines.
        location.binding.recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        location.binding.btnConfirm.performClick()
        waitUntil { location.isFinishing && publish.binding.tvLocation.text.toString() == "西湖文化广场\n环城北路" }
        publish.binding.btnPublish.performClick()
        waitUntil { publish.isFinishing }
        // The new post must be the single match for its keyword and city, carrying the picked
        // address.
        val listed = runBlocking { ditudongtailist("", "1", "", "", "司机", "杭州市") }.dataList!!.single()
        assertEquals("招聘司机" to "环城北路", listed.title to listed.address)
    }
}
