/*
 * Shows the market detail screen by inflating its layout, with behaviour inherited from
 * NewBaseActivity.
 */
package com.selvolio.chainup.ui.newi.main1

import android.os.Bundle

import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity

class MarketDetailActivity :NewBaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_detail)
    }
}
