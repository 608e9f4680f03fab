/*
 * Types for the server's JSON replies. BaseBean carries the status code, the message and an
 * optional list that every reply shares, and its subclasses add the fields of single-object
 * replies. DataListBean, FenleiBean and the small value classes are plain models that carry no
 * status. refreshLoad feeds a paging list from a reply and treats result "0" as success.
 */
package com.lixinkeji.bean

import androidx.fragment.app.Fragment
import com.drake.brv.PageRefreshLayout
import com.lixinkeji.extension.toast

open class BaseBean<T> {
    var result: String? = null
    var resultNote: String? = null
    var dataList: ArrayList<T>? = null

    /**
     * On result "0" it passes dataList, as it is, to the page to append. On any other result, null
     * included, it ends the refresh as failed and toasts resultNote, but only while the fragment
     * still has a context.
     */
    fun refreshLoad(page: PageRefreshLayout, fragment: Fragment) {
        if (result == "0") {
            page.addData(dataList)
        } else {
            page.finishRefresh(false)
            fragment.context?.toast(resultNote)
        }
    }
}

class DataListBean {
    var id: String? = null
    var cid: String? = null
    var title: String? = null
    var content: String? = null
    var touxiang: String? = null
    var name: String? = null
    var createtime: String? = null
    var endtime: String? = null
    var address: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var fenleiname: String? = null
    var ifguanzhu: String? = null
    var pingluncount: String? = null
    var plcount: String? = null
    var clickcount: String? = null
    var collectcount: String? = null
    var ifclick: String? = null
    var ifcollect: String? = null
    var image: String? = null
}

class PayBean(var day: String?, var payType: String?)

class Comment(val name: String?, val content: String?)

class Reply(val name: String?, val content: String?)

class LoginBean : BaseBean<Any>() {
    var uid: String? = null
    var token: String? = null
}

class VersionBean : BaseBean<Any>() {
    var version: String? = null
    var type: String? = null
    var content: String? = null
    var url: String? = null
}

class MsgCountBean : BaseBean<Any>() {
    /**
     * Starts as "0" rather than null, unlike the other fields.
     */
    var count: String = "0"
}

class CustomerBean : BaseBean<Any>() {
    var id: String? = null
    var image: String? = null
    var phone: String? = null
    var name: String? = null
    var guanzhucount: String? = null
    var fensicount: String? = null
    var fenleiid: String? = null
    var fenleiname: String? = null
}

class PayResultBean : BaseBean<Any>() {
    var paySign: String? = null
    var orderStr: String? = null
}

class DetailBean : BaseBean<Any>() {
    var dataobject: DataListBean? = null
}

class FenleiBean {
    var id: String? = null
    var name: String? = null
}
