/*
 * Screen for posting an entry with a title, optional content and a place chosen on
 * LocationActivity. The chosen PoiItemV2 comes back through the tag_select_location event and is
 * kept in place. Publishing requires both a title and a place. It then sends them, with the stored
 * city and category id, through fabudongtai. On success it asks listeners to refresh the user's
 * own list and switch the main tab to index 0, then closes.
 */
package com.app.informationdelivery.ui.home

import com.amap.api.services.core.PoiItemV2
import com.app.informationdelivery.databinding.ActPublishDynamicBinding
import com.app.informationdelivery.ext.getUser_category_id
import com.app.informationdelivery.ext.getUser_city
import com.app.informationdelivery.ui.home.tab2.activity.LocationActivity
import com.drake.channel.receiveEvent
import com.drake.channel.sendEvent
import com.drake.net.utils.scopeDialog
import com.lixinkeji.api.fabudongtai
import com.lixinkeji.base.BaseActivity
import com.lixinkeji.extension.onClick
import com.lixinkeji.extension.start
import com.lixinkeji.extension.toast

class PublishDynamicAct : BaseActivity<ActPublishDynamicBinding>() {
    /**
     * Stays null until a location event arrives, and publishing is refused while it is null.
     */
    private var place: PoiItemV2? = null

    override fun title() = "发布动态"
    override fun getViewBinding() = ActPublishDynamicBinding.inflate(layoutInflater)

    override fun iniView() {
        // Registered in iniView, so it is already listening before tvLocation can open the picker.
        receiveEvent<PoiItemV2>("tag_select_location") {
            place = it
            binding.tvLocation.text = "${it.title}\n${it.snippet.orEmpty()}"
        }
    }

    override fun onClick() {
        binding.tvLocation.onClick { start(LocationActivity::class.java) }
        binding.btnPublish.onClick {
            val title = binding.etTitle.text.toString().trim()
            // Copied to a local val so the null check smart-casts for use inside the coroutine.
            val poi = place
            when {
                title.isEmpty() -> toast("请输入标题")
                poi == null -> toast("请选择位置")
                else -> scopeDialog {
                    // The address falls back to the POI title when its snippet is null or empty.
                    // Longitude goes before latitude, matching fabudongtai's lon, lat parameter
                    // order.
                    val bean = fabudongtai(
                        title, binding.etContent.text.toString().trim(), poi.snippet.orEmpty().ifEmpty { poi.title },
                        "${poi.latLonPoint.longitude}", "${poi.latLonPoint.latitude}", getUser_city(), getUser_category_id()
                    )
                    if (bean.result == "0") {
                        sendEvent("", "tag_refresh_my_dynamic")
                        sendEvent(0, "tag_main_index")
                        finish()
                    } else {
                        toast(bean.resultNote)
                    }
                }
            }
        }
    }
}
