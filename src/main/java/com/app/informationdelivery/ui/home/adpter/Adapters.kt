/*
 * RecyclerView setup helpers built on BRV's BindingAdapter, plus a map info-window adapter and an
 * Alipay launcher. dynamicHomeList picks a row binder and layout by type: 1 gets the home layout,
 * any other value gets item_dynamic. Tapping a row opens DynamicDetailAct with the row's id. For
 * type 3, the expiry text starts a two-dialog renewal flow. imgListString shows square images in a
 * grid. locationList shows POIs with their straight-line distance from a given point and a
 * single-choice check mark.
 */
package com.app.informationdelivery.ui.home.adpter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.services.core.PoiItemV2
import com.app.informationdelivery.R
import com.app.informationdelivery.databinding.ItemDynamicBinding
import com.app.informationdelivery.databinding.ItemImgBinding
import com.app.informationdelivery.databinding.ItemLocationBinding
import com.app.informationdelivery.ui.home.tab1.activity.DynamicDetailAct
import com.bumptech.glide.Glide
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.setup
import com.drake.net.utils.scopeNetLife
import com.drake.tooltip.toast
import com.lixinkeji.bean.DataListBean
import com.lixinkeji.bean.PayBean
import com.lixinkeji.extension.start
import kotlin.concurrent.thread

fun RecyclerView.dynamicHomeList(type: Int): BindingAdapter {
    layoutManager = LinearLayoutManager(context)
    // Chosen once per list, so every row of one list uses the same binder.
    val binder = if (type == 1) DynamicHomeBinder else DynamicListBinder(type)
    return setup {
        addType<DataListBean>(if (type == 1) R.layout.item_dynamic_home else R.layout.item_dynamic)
        onBind {
            binder.invoke(this)
            // The listener is reset on every bind, so a recycled view always opens the id of the
            // model it currently shows.
            itemView.setOnClickListener {
                context.start(DynamicDetailAct::class.java) { putExtra("id", getModel<DataListBean>().id) }
            }
            // Only lists built with type 3 make tvDqsj start a renewal.
            if (type == 3) getBinding<ItemDynamicBinding>().tvDqsj.setOnClickListener { renew() }
        }
    }
}

/**
 * Renewal first picks a day count, then a payment method. The method's list index plus one becomes
 * payType. For example, choosing 30 days and the second method builds PayBean("30", "2").
 */
private fun BindingAdapter.BindingViewHolder.renew() {
    val days = arrayOf("7", "30")
    AlertDialog.Builder(context).setTitle("续费天数").setItems(days.map { "${it}天" }.toTypedArray()) { _, day ->
        AlertDialog.Builder(context).setTitle("支付方式").setItems(arrayOf("微信支付", "支付宝支付")) { _, pay ->
            (context as FragmentActivity).scopeNetLife { payDynamic(this, this@renew, PayBean(days[day], "${pay + 1}")) }
        }.show()
    }.show()
}

/**
 * spanCount sets the number of grid columns. width is applied to both sides of every image, so
 * each cell is a width-by-width square.
 */
fun imgListString(rv: RecyclerView, spanCount: Int, width: Int, all: List<String>): BindingAdapter {
    rv.layoutManager = GridLayoutManager(rv.context, spanCount)
    return rv.setup {
        addType<String>(R.layout.item_img)
        onBind {
            val img = getBinding<ItemImgBinding>().img
            img.layoutParams = img.layoutParams.apply {
                this.width = width
                height = width
            }
            Glide.with(img).load(getModel<String>()).into(img)
        }
    }
}

fun RecyclerView.locationList(latLng: LatLng): BindingAdapter {
    layoutManager = LinearLayoutManager(context)
    return setup {
        singleMode = true
        addType<PoiItemV2>(R.layout.item_location)
        onBind {
            val poi = getModel<PoiItemV2>()
            // The POI's latLonPoint is rebuilt as a LatLng so AMapUtils can return the
            // straight-line distance in metres.
            val distance = AMapUtils.calculateLineDistance(latLng, LatLng(poi.latLonPoint.latitude, poi.latLonPoint.longitude))
            getBinding<ItemLocationBinding>().run {
                tvTitle.text = poi.title
                // The distance is truncated, so 152.8 shows as "152m", followed by the snippet or
                // an empty string.
                tvSnippet.text = "${distance.toInt()}m | ${poi.snippet.orEmpty()}"
                // singleMode allows one checked position, so at most one row shows the mark.
                // INVISIBLE keeps the mark's space in the layout.
                tvCheck.visibility = if (modelPosition in adapter.checkedPosition) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}

class MyInfoWindowAdapter(private val context: Context) : AMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View = TextView(context).apply {
        // Markers carrying a DataListBean show that bean's title. Other markers show their own
        // title.
        text = (marker.`object` as? DataListBean)?.title ?: marker.title
        setBackgroundResource(R.drawable.bg_marker)
        setPadding(16, 8, 16, 8)
    }

    /**
     * Not consulted, because getInfoWindow above always returns a view.
     */
    override fun getInfoContents(marker: Marker): View? = null
}

fun toPayZfb(orderStr: String, context: Context) {
    val activity = context as Activity
    // payV2 blocks, so it runs on a worker thread. Only resultStatus "9000" leads to the success
    // toast; any other status reports the payment as not completed.
    thread {
        val result = PayTask(activity).payV2(orderStr, true)
        toast(if (result["resultStatus"] == "9000") "支付成功" else "支付未完成")
    }
}
