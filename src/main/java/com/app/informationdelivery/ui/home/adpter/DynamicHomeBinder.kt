package com.app.informationdelivery.ui.home.adpter

import com.app.informationdelivery.databinding.ItemDynamicHomeBinding
import com.bumptech.glide.Glide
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
            // The head image is loaded from touxiang, or cleared when it is null.
            touxiang?.run {
                binding.imgHead.loadCircle(this)
            } ?: Glide.with(binding.imgHead).clear(binding.imgHead)
            binding.tvName.text = name
            binding.tvTime.text = createtime
        }
    }
}
