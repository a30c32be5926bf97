/*
 * Shows a complaint-success screen and closes it by itself after a short delay.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity

/**
 * OTC-申诉成功
 */
class OTCComplaintSuccessActivity : NewBaseActivity() {
    var handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_complaint_success)
        initView()
    }

    fun initView() {
        // Posts the finish on this Handler, so the screen closes 2000 ms after it is created.
        handler.postDelayed({
            finish()
        }
            , 2000
        )
    }

companion object{
    /**
     * Starts the screen with no extras.
     */
    fun newIntent(context: Context){
        context.startActivity(Intent(context,OTCComplaintSuccessActivity::class.java))
    }
}
}
