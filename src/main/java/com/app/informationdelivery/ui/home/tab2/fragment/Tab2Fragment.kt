/*
 * Lists the current user's own posts with type 3 rows, which add renewal. Pull-to-refresh loads
 * wodefabu into the list through refreshLoad, and autoRefresh starts one load at once. A
 * tag_refresh_my_dynamic event, which PublishDynamicAct sends after posting, triggers another
 * refresh through receiveStringEvents.
 */
package com.app.informationdelivery.ui.home.tab2.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.app.informationdelivery.databinding.FragmentTab2Binding
import com.app.informationdelivery.ui.home.adpter.dynamicHomeList
import com.drake.net.utils.scopeNetLife
import com.lixinkeji.api.wodefabu
import com.lixinkeji.base.BaseFragment
import kotlinx.coroutines.launch

class Tab2Fragment : BaseFragment<FragmentTab2Binding>() {
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentTab2Binding.inflate(inflater, container, false)

    override fun iniView() {
        binding.recycler.dynamicHomeList(3)
        binding.refresh.onRefresh {
            scopeNetLife { wodefabu().refreshLoad(this@onRefresh, this@Tab2Fragment) }
        }.autoRefresh()
        lifecycleScope.launch { receiveStringEvents("tag_refresh_my_dynamic") { binding.refresh.autoRefresh() } }
    }
}
