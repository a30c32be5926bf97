/*
 * Caches the OTC public information from the server in SharedPreferences and hands out its payment
 * methods, pay coins and country number lists. Creating the singleton opens the preferences file
 * and starts an asynchronous fetch, and the fetch's success handler stores the response as JSON.
 * Each getter then reads and parses that stored JSON again on every call. Until a response has
 * been stored on this device, the getters return empty lists. While a new fetch is in flight, they
 * may return data from an earlier one.
 */
package com.selvolio.chainup.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.bean.OTCInitInfoBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OTCSymbolManager private constructor() {
    lateinit var sp: SharedPreferences
    companion object {
        /**
         * Created on the first getInstance call, so init and its fetch run only then.
         */
        private var mInstance: OTCSymbolManager? = null
        fun getInstance(): OTCSymbolManager {

            if (mInstance == null) {
                mInstance = OTCSymbolManager()
            }
            return mInstance!!
        }
        const val PUBLIC_OTC_INFO = "public_otc_info"
    }

    init {
        // sp is assigned before the fetch starts because the success callback writes through it.
        sp = ChainUpApp.appContext.getSharedPreferences("OTCsymbols", Context.MODE_PRIVATE)
        getPublicInfo()
    }

    fun getPublicInfo() {
        HttpClient.getInstance().otcPublicInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCInitInfoBean>() {
                    override fun onHandleSuccess(data: OTCInitInfoBean?) {
                        //通过bean转成Json串
                        val converts: String = Gson().toJson(data, OTCInitInfoBean::class.java)
                        //将信息存起来
                        sp.edit().putString(PUBLIC_OTC_INFO, converts).apply()
                    }

                    // On failure, the previously stored JSON, if any, is left as it is.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                    }

                })
    }



    fun getPayments(): ArrayList<OTCInitInfoBean.PaymentBean> {
        val otc_public_info: String? = sp.getString(PUBLIC_OTC_INFO, "")
        if (TextUtils.isEmpty(otc_public_info)){
            return ArrayList()
        }
        val otcInitInfoBean: OTCInitInfoBean = Gson().fromJson(otc_public_info, OTCInitInfoBean::class.java)
        return otcInitInfoBean.payments
    }

    fun getPaymentByKey(key:String): OTCInitInfoBean.PaymentBean? {
        // Returns the first payment whose key equals the argument, or null when none matches or
        // nothing is cached.
        return getPayments().find { key == it?.key }
    }

    fun getpaycoin(): ArrayList<OTCInitInfoBean.Paycoins> {
        val otc_public_info: String? = sp.getString(PUBLIC_OTC_INFO, "")
        if (TextUtils.isEmpty(otc_public_info)){
            return ArrayList()
        }
        val otcInitInfoBean: OTCInitInfoBean = Gson().fromJson(otc_public_info, OTCInitInfoBean::class.java)
        return otcInitInfoBean.paycoins
    }

    fun getCountryNumberInfo(): ArrayList<OTCInitInfoBean.CountryNumberInfo> {
        val otc_public_info: String? = sp.getString(PUBLIC_OTC_INFO, "")
        if (TextUtils.isEmpty(otc_public_info)){
            return ArrayList()
        }

        val otcInitInfoBean: OTCInitInfoBean = Gson().fromJson(otc_public_info, OTCInitInfoBean::class.java)
        return otcInitInfoBean.countryNumberInfo
    }



}
