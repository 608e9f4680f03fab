/*
 * Renews an item's payment by calling dongtaixufei with the row's id, day count and pay type. A
 * result of "0" hands off to WeChat pay with paySign or to toPayZfb with orderStr, and any other
 * result is toasted.
 */
package com.app.informationdelivery.ui.home.adpter

import com.drake.brv.BindingAdapter
import com.drake.tooltip.toast
import com.lixinkeji.api.dongtaixufei
import com.lixinkeji.bean.DataListBean
import com.lixinkeji.bean.PayBean
import com.lxkj.njyyf.utils.WXPayUtil
import kotlinx.coroutines.CoroutineScope

suspend fun payDynamic(scope: CoroutineScope, holder: BindingAdapter.BindingViewHolder, payBean: PayBean){
    val dongtaiId = holder.getModel<DataListBean>().id!!
    val bean = dongtaixufei(scope,dongtaiId, payBean.day!!,payBean.payType!!)
    if (bean.result == "0") {
        when (payBean.payType) {
            "1" -> { //微信支付
                WXPayUtil.wxPay(holder.context,bean.paySign)
            }
            "2" ->{
                // A null or empty orderStr stops here with a toast.
                if (bean.orderStr.isNullOrEmpty()){
                    "支付参数异常".toast()
                    return
                }
                toPayZfb(bean.orderStr!!,holder.context)
            }
        }

    } else {
        bean.resultNote.toString().toast()
    }

}
