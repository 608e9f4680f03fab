/*
 * Category picker. It loads fenleilist into a one-type list. Tapping a name submits that
 * category's id through xuanzefenlei. On success it broadcasts a user-info refresh and closes. A
 * failure in either call only shows the server's resultNote.
 */
package com.app.informationdelivery.ui.home.tab1.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.app.informationdelivery.R
import com.app.informationdelivery.databinding.ActCustomRecyclerBinding
import com.app.informationdelivery.databinding.ItemCategoryBinding
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.setup
import com.drake.channel.sendEvent
import com.drake.net.utils.scopeDialog
import com.drake.net.utils.scopeNetLife
import com.lixinkeji.api.fenleilist
import com.lixinkeji.api.xuanzefenlei
import com.lixinkeji.base.BaseActivity
import com.lixinkeji.bean.FenleiBean
import com.lixinkeji.extension.toast

class CustomRecyclerAct : BaseActivity<ActCustomRecyclerBinding>() {
    override fun title() = "选择类别"
    override fun getViewBinding() = ActCustomRecyclerBinding.inflate(layoutInflater)

    override fun iniView() {
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.setup {
            addType<FenleiBean>(R.layout.item_category)
            onBind { getBinding<ItemCategoryBinding>().tvName.text = getModel<FenleiBean>().name }
            // The click is bound to tvName only, so taps elsewhere on the row do nothing.
            onClick(R.id.tvName) { choose(getModel()) }
        }
        // The adapter is set up above before this request starts, so it already exists when the
        // models are assigned.
        scopeNetLife {
            val bean = fenleilist()
            if (bean.result == "0") binding.recycler.bindingAdapter.models = bean.dataList else toast(bean.resultNote)
        }
    }

    /**
     * Sent under a dialog scope, unlike the list load, which uses scopeNetLife. The screen stays
     * open on failure, so another category can be tried.
     */
    private fun choose(category: FenleiBean) = scopeDialog {
        val bean = xuanzefenlei(category.id)
        if (bean.result == "0") {
            sendEvent("", "tag_refresh_user_info")
            finish()
        } else {
            toast(bean.resultNote)
        }
    }
}
