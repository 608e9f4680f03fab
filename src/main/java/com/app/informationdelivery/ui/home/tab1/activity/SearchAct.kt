/*
 * Keyword search. The list uses the home row layout. Tapping search sends the trimmed keyword and
 * the stored user coordinates to ditudongtailist, and the results replace the whole list.
 */
package com.app.informationdelivery.ui.home.tab1.activity

import com.app.informationdelivery.databinding.ActSearchBinding
import com.app.informationdelivery.ui.home.adpter.dynamicHomeList
import com.drake.brv.utils.bindingAdapter
import com.drake.net.utils.scopeNetLife
import com.lixinkeji.api.ditudongtailist
import com.lixinkeji.base.BaseActivity
import com.lixinkeji.extension.getUser_latitude
import com.lixinkeji.extension.getUser_longitude
import com.lixinkeji.extension.onClick
import com.lixinkeji.extension.toast

class SearchAct : BaseActivity<ActSearchBinding>() {
    override fun title() = "搜索"
    override fun getViewBinding() = ActSearchBinding.inflate(layoutInflater)

    override fun iniView() {
        binding.recycler.dynamicHomeList(1)
    }

    override fun onClick() {
        binding.tvSearch.onClick {
            val keyword = binding.etKeyword.text.toString().trim()
            // A blank keyword stops here with a toast, so no request is sent.
            if (keyword.isEmpty()) return@onClick toast("请输入关键字")
            scopeNetLife {
                // categoryId and area go empty and showType is "1". ditudongtailist adds dateType
                // itself from the last publish-time choice.
                val bean = ditudongtailist("", "1", getUser_longitude(), getUser_latitude(), keyword, "")
                if (bean.result == "0") binding.recycler.bindingAdapter.models = bean.dataList else toast(bean.resultNote)
            }
        }
    }
}
