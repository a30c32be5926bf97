/*
 * Loads the image at the url carried in the intent into a full-screen view and finishes when that
 * view is tapped. enter2 is how callers start it with the url.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.GlideUtils
import kotlinx.android.synthetic.main.activity_show_image.*

/**
 * Full-screen picture (a payment QR code); a tap closes it.
 */
class ShowImageActivity : NewBaseActivity() {

    companion object {
        const val URL = "url"

        fun enter2(context: Context, url: String) {
            val intent = Intent(context, ShowImageActivity::class.java)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_image)
        // If the extra is missing, getStringExtra returns null and that null is what GlideUtils
        // receives.
        GlideUtils.loadImage(this, intent.getStringExtra(URL), iv_image)
        iv_image.setOnClickListener { finish() }
    }
}
