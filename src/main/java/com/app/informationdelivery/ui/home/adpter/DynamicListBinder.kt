/*
 * Binds one row of a dynamic list. It fills in the title, address, category, author, counts and
 * like/collect states from the row's DataListBean, shows the follow button only on other users'
 * rows, and lays out up to six images in a grid. Last it adjusts the row by the constructor's
 * type, so that branch overrides anything set before it.
 */
package com.app.informationdelivery.ui.home.adpter

import com.app.informationdelivery.R
import com.app.informationdelivery.databinding.ItemDynamicBinding
import com.app.informationdelivery.utils.UserUtils
import com.bumptech.glide.Glide
import com.drake.brv.BindingAdapter
import com.lixinkeji.bean.DataListBean
import com.lixinkeji.extension.dp2px
import com.lixinkeji.extension.gone
import com.lixinkeji.extension.loadCircle
import com.lixinkeji.extension.screenSize
import com.lixinkeji.extension.visible
import com.lixinkeji.utils.DateUtils
import com.lixinkeji.utils.ImageSplitUtil

/**
 * type selects the per-list changes: 5, 4, 3 and 2 have branches, and any other value leaves the
 * common binding as it is.
 */
class DynamicListBinder(private val type: Int) : ((BindingAdapter.BindingViewHolder) -> Unit){
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        val model = holder.getModel<DataListBean>()
        val binding = holder.getBinding<ItemDynamicBinding>()
        // This is hidden on every bind so a recycled row does not keep it, and only the type 3
        // branch shows it again.
        binding.tvDqsj.gone()
        model.run {
            binding.tvTitle.text = title
            binding.tvAddress.text = address?.replace("/","")
            binding.tvCategory.text = fenleiname
            binding.tvTime.text = createtime
            binding.tvContent.setMaxLine(3)
            binding.tvContent.text = content
            touxiang?.run {
                binding.imgHead.loadCircle(this)
            } ?: Glide.with(binding.imgHead).clear(binding.imgHead)
            binding.tvName.text = name
            // Rows posted by the current user have no follow button, and cid must be non-null
            // here.
            if (UserUtils.isSelf(cid!!,holder.context)){
                binding.tvFollow.gone()
            }else{
                binding.tvFollow.visible()
                // Only the exact string "1" shows the followed label with the grey background;
                // null or any other value shows the follow state.
                if (ifguanzhu == "1") {
                    binding.tvFollow.text = "已关注"
                    binding.tvFollow.setBackgroundResource(R.drawable.shape_rect_ededed_15dp)
                } else {
                    binding.tvFollow.text = "关注"
                    binding.tvFollow.setBackgroundResource(R.drawable.shape_rect_main_15dp)
                }
            }

            binding.tvCommentsNum.text = pingluncount
            binding.tvZanCounts.text = clickcount
            binding.tvCollectCounts.text = collectcount
            binding.imgZan.isSelected = ifclick == "1"
            binding.imgCollect.isSelected = ifcollect == "1"
            if (image.isNullOrEmpty()){
                binding.rcvImg.gone()
            }else{
                binding.rcvImg.visible()
                val imgList = ImageSplitUtil.transImgStringToListByShuGang(image!!)
                val imageList = arrayListOf<String>()
                val spanCount = 3
                // A single image gets a fixed width of 400. Otherwise the width is a third of the
                // screen width minus 86dp: a 1080px screen at density 3 gives (1080 - 258) / 3 =
                // 274.
                val width = if(imgList.size==1) 400 else  (holder.context.screenSize().widthPixels - holder.context.dp2px(86F)).toInt() / spanCount
                // at most six images are shown
                if (imgList.size > 6){
                    // With eight images, only the first six become models.
                    imageList.addAll(imgList.subList(0,6))
                }else{
                    imageList.addAll(imgList)
                }
                imgListString(binding.rcvImg,spanCount,width,imgList).setModels(imageList)
            }
            when (type) {
                5 ->{
                    binding.btnDeleteRecord.visible()
                    binding.tvDelete.gone()
                    binding.tvFollow.gone()
                }
                // Type 4 hides the follow button and takes the comment count from plcount instead
                // of pingluncount.
                4 ->{
                    binding.tvFollow.gone()
                    binding.tvCategory.text = model.fenleiname
                    binding.tvCommentsNum.text = model.plcount
                }
                3 ->{
                    // remaining time until the post expires
                    binding.tvDqsj.visible()
                    if(endtime.isNullOrEmpty()){
                        binding.tvDqsj.text = "已到期点击续费"
                    }else{
                        val currTime = DateUtils.formatDateStr(DateUtils.getTodayDateAll(), "yyyy-MM-dd HH:mm:ss")
                        val endTime = DateUtils.formatDateStr(model.endtime, "yyyy-MM-dd HH:mm:ss")
                        if (endTime == null || currTime == null){
                            binding.tvDqsj.text = "已到期点击续费"
                        }else{
                            // This gives the seconds left: an end of 10:00:00 with a current time
                            // of 09:58:30 gives 90. Zero or less counts as expired, and so do an
                            // empty endtime and a date that fails to parse.
                            val time = (endTime.time - currTime.time) / 1000
                            if (time > 0){
                                val strTime = DateUtils.getStringTime(time)
                                binding.tvDqsj.text = strTime
                            }else{
                                binding.tvDqsj.text = "已到期点击续费"
                            }
                        }
                    }
                }
                2 ->{
                    binding.tvCategory.text = model.fenleiname
                }
            }
        }
    }
}
