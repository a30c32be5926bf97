package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.HttpResult
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.otc.bean.OTCADDetailBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_buy.*
import java.math.BigDecimal

/**
 * Buys from a SELL advert: the advert's price and limits, the coin amount and the cash amount linked both
 * ways, then the order is taken and the buyer's order screen (BuyPlaceOrderActivity) opens. The seller's
 * receiving account is shown there.
 */
class BuyActivity : NewBaseActivity() {

    companion object {
        /** The advert id extra; SellActivity reads its own extra with this key too. */
        const val ADVERTID = "advertId"

        fun enter2(context: Context, advertId: Int) {
            val intent = Intent(context, BuyActivity::class.java)
            intent.putExtra(ADVERTID, advertId)
            context.startActivity(intent)
        }
    }

    var advertID = -1
    /** "volume" when the coin amount was typed last, "price" when the cash amount was. */
    var curType = "volume"
    /** Set while one amount field is written from the other, so that write is not answered again. */
    private var linking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy)
        advertID = intent.getIntExtra(ADVERTID, -1)
        btn_cancel.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined) {
            getADDetail4OTC()
        }
    }

    fun initView(bean: OTCADDetailBean?) {
        bean ?: return
        val coinPrecision = PublicInfoManager.getInstance().getCoinShowPrecision(bean.coin)
        val cashPrecision = RateManager.getCoinPrecision()
        v_title.setTitle(getString(R.string.otc_advert_buy) + " " + bean.coin)
        GlideUtils.loadCoinIcon(this, bean.coin, iv_coin)
        tv_price.text = getString(R.string.otc_price) + "${bean.price} ${bean.payCoin}"
        tv_limit.text = "${bean.minTrade}-${bean.maxTrade}" + bean.payCoin
        tv_coin.text = bean.coin
        tv_cash.text = bean.payCoin
        tv_description.text = bean.description
        et_symbol_amount.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(coinPrecision))
        et_cash_amount.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(cashPrecision))
        link(et_symbol_amount, et_cash_amount, "volume") { BigDecimalUtils.mul(it, "${bean.price}", cashPrecision) }
        link(et_cash_amount, et_symbol_amount, "price") { BigDecimalUtils.div(it, "${bean.price}", coinPrecision) }
        // The most the advert allows: its maximum, or what is left of it at its price.
        btn_all.setOnClickListener {
            val max = BigDecimalUtils.mul("${bean.volumeBalance}", "${bean.price}", cashPrecision)
            et_cash_amount.setText(
                if (BigDecimalUtils.compareTo(max.toPlainString(), "${bean.maxTrade}") < 0) max.toPlainString()
                else "${bean.maxTrade}"
            )
        }
        btn_confirm.setOnClickListener {
            val volume = et_symbol_amount.text.toString().trim()
            val totalPrice = et_cash_amount.text.toString().trim()
            if (TextUtils.isEmpty(volume) || TextUtils.isEmpty(totalPrice)) {
                ToastUtils.showToast(getString(R.string.otc_single_min))
                return@setOnClickListener
            }
            if (BigDecimalUtils.compareTo(totalPrice, "${bean.minTrade}") == -1) {
                ToastUtils.showToast(getString(R.string.otc_single_min))
                return@setOnClickListener
            } else if (BigDecimalUtils.compareTo(totalPrice, "${bean.maxTrade}") == 1) {
                ToastUtils.showToast(getString(R.string.otc_single_max))
                return@setOnClickListener
            }
            buyOrderEnd4OTC(volume, "${bean.price}", totalPrice)
        }
    }

    /** Typing in source sets curType to type and writes convert(typed text) into target ("" when source is empty). */
    private fun link(source: EditText, target: EditText, type: String, convert: (String) -> BigDecimal) {
        source.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (linking) return
                curType = type
                val text = if (TextUtils.isEmpty(s)) "" else convert("$s").toPlainString()
                linking = true
                target.setText(text)
                linking = false
            }
        })
    }

    private fun getADDetail4OTC() {
        request(HttpClient.instance.getADDetail4OTC("$advertID")) { initView(it) }
    }

    /**
     * Takes the advert. The same server call serves both sides (the advert's side decides who sells);
     * the buyer names no payment method and no funds password.
     */
    private fun buyOrderEnd4OTC(volume: String, price: String, totalPrice: String) {
        request(HttpClient.instance.sellOrderEnd4OTC(
            advertId = "$advertID", volume = volume, price = price, totalPrice = totalPrice,
            payment = "", capitalPword = "", type = curType
        )) { t ->
            if (t != null && t.has("sequence")) {
                BuyPlaceOrderActivity.enter2(this, t.get("sequence").asString)
                finish()
            }
        }
    }

    /** Sends a request behind the progress dialog: its data goes to onSuccess, an error's message to a toast. */
    private fun <T> request(call: Observable<HttpResult<T>>, onSuccess: (T?) -> Unit) {
        showProgressDialog()
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<T>() {
                override fun onHandleSuccess(t: T?) {
                    cancelProgressDialog()
                    onSuccess(t)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }
}
