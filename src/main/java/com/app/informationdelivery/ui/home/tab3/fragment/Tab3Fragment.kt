/*
 * Shows the unread message count from getMsgCount. It loads once at start and again on each
 * tag_refresh_message_count event. A non-"0" result leaves the previous text unchanged and shows
 * no toast.
 */
package com.app.informationdelivery.ui.home.tab3.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.app.informationdelivery.databinding.FragmentTab3Binding
import com.drake.net.utils.scopeNetLife
import com.lixinkeji.api.getMsgCount
import com.lixinkeji.base.BaseFragment
import kotlinx.coroutines.launch

class Tab3Fragment : BaseFragment<FragmentTab3Binding>() {
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentTab3Binding.inflate(inflater, container, false)

    override fun iniView() {
        getMessageCount()
        lifecycleScope.launch { receiveStringEvents("tag_refresh_message_count") { getMessageCount() } }
    }

    /**
     * Each call starts a new request, so several close events can run overlapping loads.
     */
    private fun getMessageCount() = scopeNetLife {
        val bean = getMsgCount()
        if (bean.result == "0") binding.tvCount.text = "未读消息：${bean.count}"
    }
}
