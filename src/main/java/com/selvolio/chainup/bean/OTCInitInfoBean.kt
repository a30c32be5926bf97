package com.selvolio.chainup.bean

/** OTC configuration from otcPublicInfo: payment methods, fiat coins and country codes. */
data class OTCInitInfoBean(
    val payments: ArrayList<PaymentBean> = arrayListOf(),
    val paycoins: ArrayList<Paycoins> = arrayListOf(),
    val countryNumberInfo: ArrayList<CountryNumberInfo> = arrayListOf()
) {
    data class PaymentBean(val key: String? = null, val title: String? = null, val icon: String? = null)
    data class Paycoins(val key: String? = null, val title: String? = null)
    data class CountryNumberInfo(val numberCode: String? = null, val title: String? = null)
}
