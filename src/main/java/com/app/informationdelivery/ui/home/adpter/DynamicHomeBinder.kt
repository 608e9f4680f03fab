package com.app.informationdelivery.ui.home.adpter

import com.app.informationdelivery.databinding.ItemDynamicHomeBinding
import com.drake.brv.BindingAdapter
import com.lixinkeji.bean.DataListBean
import com.lixinkeji.extension.loadCircle

/**
 * Item binder for the home list; the adapter calls it with the holder of each bound
 * row.
 */
object DynamicHomeBinder : ((BindingAdapter.BindingViewHolder) -> Unit){
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        holder.getModel<DataListBean>().run {
            val binding = holder.getBinding<ItemDynamicHomeBinding>()
            binding.tvTitle.text = title
            binding.tvContent.setMaxLine(2)
            binding.tvContent.text = content?.trim()
            // The head image is only loaded when touxiang is non-null.
            touxiang?.run {
                binding.imgHead.loadCircle(this)
            }
            binding.tvName.text = name
            binding.tvTime.text = createtime
        }
    }
}
