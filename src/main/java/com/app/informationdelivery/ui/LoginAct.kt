/*
 * Login screen. After checking that phone and password are non-blank, it calls login under a
 * dialog scope. On a "0" result it saves the token and user id, broadcasts a user-info refresh and
 * closes. Other screens open it through goLogin.
 */
package com.app.informationdelivery.ui

import android.content.Context
import com.app.informationdelivery.databinding.ActLoginBinding
import com.app.informationdelivery.ext.user_id
import com.drake.channel.sendEvent
import com.drake.net.utils.scopeDialog
import com.lixinkeji.api.login
import com.lixinkeji.base.BaseActivity
import com.lixinkeji.extension.onClick
import com.lixinkeji.extension.start
import com.lixinkeji.extension.toast
import com.lixinkeji.extension.token

fun goLogin(context: Context) = context.start(LoginAct::class.java)

class LoginAct : BaseActivity<ActLoginBinding>() {
    override fun title() = "登录"
    override fun getViewBinding() = ActLoginBinding.inflate(layoutInflater)

    override fun onClick() {
        binding.btnLogin.onClick {
            val phone = binding.etPhone.text.toString().trim()
            val password = binding.etPassword.text.toString().trim()
            when {
                phone.isEmpty() -> toast("请输入手机号")
                password.isEmpty() -> toast("请输入密码")
                else -> scopeDialog {
                    val bean = login(phone, password)
                    // Only "0" counts as success. Any other result shows the server's resultNote
                    // and keeps the screen open.
                    if (bean.result == "0") {
                        token = "${bean.token}"
                        user_id = bean.uid
                        // Sent after token and user_id are saved, so listeners that reload user
                        // info see the new login.
                        sendEvent("", "tag_refresh_user_info")
                        finish()
                    } else {
                        toast(bean.resultNote)
                    }
                }
            }
        }
    }
}
