/*
 * Shows the logged-in user's invite URL as text and as a QR code, and offers copying the URL and
 * saving the code. onCreate reads the URL once into inviteUrl, draws both views from it, and only
 * then wires the click handlers, which read that same field.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.util.BitmapUtils
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils

/**
 * Description: 邀请链接页
 */
class InviteLinkActivity : NewBaseActivity() {

    val TAG = InviteLinkActivity::class.java.simpleName

    lateinit var context: Context
    var bitmap: Bitmap? = null

    var inviteUrl :String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_invite_link)

        context = this
        // A missing user-info object or invite URL leaves an empty string, so the label, QR code
        // and copy action all work on "" rather than null.
        inviteUrl = LoginManager.getInstance().userInfoData?.inviteUrl ?: ""
        findViewById<TextView>(R.id.tv_address)?.let {
            it.text = "${getString(R.string.invite_addr)}$inviteUrl"
        }
        // The QR bitmap is built at 300 by 300 and kept in a field, not just handed to the
        // ImageView.
        bitmap = BitmapUtils.generateBitmap(inviteUrl, 300, 300)
        findViewById<ImageView>(R.id.iv_address_qr_code)?.let {
            it.setImageBitmap(bitmap)
        }

        initClickListener()
    }

    private fun initClickListener() {
        findViewById<Button>(R.id.btn_copy_address).setOnClickListener {
            Utils.copyString(inviteUrl)
            ViewUtils.showSnackBar(
                    this@InviteLinkActivity.findViewById<CoordinatorLayout>(R.id.v_container),
                    getString(R.string.toast_copy_addr_suc),true)
        }
        // The save handler is given this activity rather than the bitmap itself.
        findViewById<TextView>(R.id.tv_save_qr_code).setOnClickListener(
                SaveQrCodeClickListener(this))
    }

}
