package com.selvolio.chainup.otc.bean

import android.support.annotation.DrawableRes

/** An entry of the OTC options pop-up. */
data class OTCPopBean(val title: String, @DrawableRes val icon: Int)
