/*
 * Lets the user replace the API base URL and the socket address, held in ApiConstants, with typed
 * values before opening MainActivity. The current values are shown as examples, and a blank field
 * leaves its setting unchanged.
 */
package com.selvolio.chainup.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.net.api.ApiConstants
import kotlinx.android.synthetic.main.activity_choose_net_address.*

class ChooseNetAddressActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_net_address)
        setTitle("选择服务器")
        tv_net_api.text = "切换API域名服务器，例如：" + ApiConstants.BASE_URL
        tv_net_socket.text = "切换Socket域名服务器，例如：" + ApiConstants.SOCKET_ADDRESS
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(et_net_api.text)) {
                    var baseUrl = et_net_api.text.toString()
                    baseUrl = if (baseUrl.startsWith("http")) "$baseUrl/" else "https://$baseUrl/"
                    ApiConstants.BASE_URL = baseUrl
                }

                if (!TextUtils.isEmpty(et_net_socket.text)) {
                    ApiConstants.SOCKET_ADDRESS = et_net_socket.text.toString()
                }

                // Finishing after the jump keeps back navigation from returning here.
                jumpToActivity(MainActivity::class.java)
                finish()
            }
        })
    }
}
