/*
 * Profile tab that shows the user fields cached in prefs and has a button that opens UpdateAct.
 * The fields are read in iniView and again whenever the fragment is shown after being hidden.
 * Values stored elsewhere while it was hidden therefore appear on return.
 */
package com.app.informationdelivery.ui.home.tab4.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import com.app.informationdelivery.databinding.FragmentTab4Binding
import com.app.informationdelivery.ext.user_category_name
import com.app.informationdelivery.ext.user_fans_count
import com.app.informationdelivery.ext.user_follow_count
import com.app.informationdelivery.ext.user_icon
import com.app.informationdelivery.ext.user_name
import com.app.informationdelivery.ext.user_phone
import com.app.informationdelivery.ui.home.tab4.activity.UpdateAct
import com.lixinkeji.base.BaseFragment
import com.lixinkeji.extension.loadCircle
import com.lixinkeji.extension.onClick
import com.lixinkeji.extension.start

class Tab4Fragment : BaseFragment<FragmentTab4Binding>() {
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentTab4Binding.inflate(inflater, container, false)

    override fun iniView() = showUser()

    override fun onClick() {
        binding.tvUpdate.onClick { start(this@Tab4Fragment, UpdateAct::class.java) }
    }

    /**
     * Fires only on hide and show toggles. The first display is handled by iniView.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) showUser()
    }

    private fun showUser() {
        val context = requireContext()
        binding.tvName.text = context.user_name
        binding.tvPhone.text = context.user_phone
        // Prefs readers return an empty string for a missing key, so a count that was never stored
        // shows the label with nothing after it.
        binding.tvFollowCount.text = "关注 ${context.user_follow_count}"
        binding.tvFansCount.text = "粉丝 ${context.user_fans_count}"
        binding.tvCategory.text = "类别 ${context.user_category_name}"
        // An empty or missing icon is skipped, so imgHead keeps whatever image it already had.
        context.user_icon?.takeIf { it.isNotEmpty() }?.let { binding.imgHead.loadCircle(it) }
    }
}
