/*
 * Detail screen for one entry, keyed by the "id" string extra. It loads the entry through
 * dongtaixiangqing and fills the text views. While its lifecycle scope runs, it stays subscribed
 * to broadcast events. tag_follow_success, tag_zan_success, tag_collect_success and
 * tag_refresh_dynamic_detail each reload the whole detail. Comment and reply events append one
 * line to tvComments without reloading.
 */
package com.app.informationdelivery.ui.home.tab1.activity

import androidx.lifecycle.lifecycleScope
import com.app.informationdelivery.databinding.ActDynamicDetailBinding
import com.drake.net.utils.scopeNetLife
import com.lixinkeji.api.dongtaixiangqing
import com.lixinkeji.base.BaseActivity
import com.lixinkeji.bean.Comment
import com.lixinkeji.bean.Reply
import com.lixinkeji.extension.toast
import kotlinx.coroutines.launch

class DynamicDetailAct : BaseActivity<ActDynamicDetailBinding>() {
    override fun title() = "动态详情"
    override fun getViewBinding() = ActDynamicDetailBinding.inflate(layoutInflater)

    override fun iniView() {
        getDetail()
        // Each receiver loops until cancelled, so each needs its own launch. They all end when
        // lifecycleScope is cancelled.
        lifecycleScope.launch { receiveStringEvent("tag_refresh_dynamic_detail") { getDetail() } }
        lifecycleScope.launch { receiveStringEvent("tag_follow_success") { getDetail() } }
        lifecycleScope.launch { receiveStringEvent("tag_zan_success") { getDetail() } }
        lifecycleScope.launch {
            receiveCommentEvent("tag_comment_success") {
                // The receiver only passes Comment payloads, so this cast holds.
                val comment = it as Comment
                binding.tvComments.append("${comment.name}：${comment.content}\n")
            }
        }
        lifecycleScope.launch {
            receiveReplyEvent("tag_reply_success") {
                val reply = it as Reply
                binding.tvComments.append("${reply.name} 回复：${reply.content}\n")
            }
        }
        lifecycleScope.launch { receiveStringEvent("tag_collect_success") { getDetail() } }
    }

    private fun getDetail() = scopeNetLife {
        // A missing extra passes null, which request sends as an empty id.
        val bean = dongtaixiangqing(intent.getStringExtra("id"))
        val data = bean.dataobject
        // A failed result or a missing dataobject shows resultNote and leaves the previous texts
        // in place.
        if (bean.result != "0" || data == null) return@scopeNetLife toast(bean.resultNote)
        binding.tvTitle.text = data.title
        binding.tvName.text = data.name
        binding.tvTime.text = data.createtime
        binding.tvAddress.text = data.address
        binding.tvContent.text = data.content
    }
}
