package com.selvolio.chainup.bean

/** OTC configuration from otcPublicInfo: payment methods, fiat coins and country codes. */
data class OTCInitInfoBean(
    val payments: ArrayList<PaymentBean> = arrayListOf(),
    val paycoins: ArrayList<Paycoins> = arrayListOf(),
    val countryNumberInfo: ArrayList<CountryNumberInfo> = arrayListOf()
) {
    data class PaymentBean(val key: String = "", val title: String = "", val icon: String = "")
    data class Paycoins(val key: String = "", val title: String = "")
    data class CountryNumberInfo(val numberCode: String = "", val enName: String = "")
}
