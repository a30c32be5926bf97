/*
 * Shows the final state of one OTC order, fetched by id, from the side the caller chooses. enter2
 * packs the success flag, the side flag and the order id into the Intent. onCreate reads both
 * flags and sets the title, then getOrderDetail4OTC loads the detail on an IO thread and hands it
 * to initView on the main thread. initView fills the counterparty row, the amounts, the reference
 * number and the state banner, then wires buttons that open other screens. The flags and context
 * are fields shared by these steps, so onCreate must set them before the request is sent.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.ui.newi.ComTitleView
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 成功订单/未成功订单
 */
class OTCOrderStateActivity : NewBaseActivity() {
    /**
     * Set from the IS_SUC extra; when true it forces the completed banner even if the loaded
     * status is not 3.
     */
    var isSuc = false
    /**
     * Set from the SIDE extra; when true the buyer is shown as the counterparty, otherwise the
     * seller.
     */
    var isBuyer = false
    /**
     * Filled only when the request is sent, so it stays empty until onCreate has run.
     */
    var orderId: String = ""
    /**
     * Assigned in onCreate and used by click listeners and colour lookups; reading it before then
     * throws, because it is lateinit.
     */
    lateinit var context: Context

    companion object {
        val IS_SUC = "is_suc"
        val SIDE = "side"
        val ORDERID = "orderId"

        /**
         * The flags written here are read back in onCreate, and an absent flag reads as false
         * there.
         */
        fun enter2(context: Context, isSuc: Boolean, isBuyer : Boolean, orderId: String) {
            var intent = Intent(context, OTCOrderStateActivity::class.java)
            intent.putExtra(IS_SUC, isSuc)
            intent.putExtra(ORDERID, orderId)
            intent.putExtra(SIDE,isBuyer)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otcorder_state)
        context = this
        isSuc = intent.getBooleanExtra(IS_SUC, false)
        isBuyer = intent.getBooleanExtra(SIDE,false)

        // The title follows the side flag: true shows the sell-order title, false shows the
        // buy-order title.
        if(isBuyer) {
            findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.otc_sell_order))
        }else{
            findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.otc_buy_order))
        }
        // Called last, so the flags that initView reads are already set when the response arrives.
        getOrderDetail4OTC()

    }
    /**
     * Shows the progress dialog and subscribes on an IO thread, but delivers on the main thread
     * because initView touches views. Success and error both close the dialog. On error only a
     * toast appears and the screen stays unfilled.
     */
    private fun getOrderDetail4OTC() {
        orderId = intent.getStringExtra(BuyPlaceOrderActivity.ORDERID)
        showProgressDialog()
        HttpClient.instance
                .getOrderDetail4OTC(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                    override fun onHandleSuccess(t: OTCOrderDetailBean?) {
                        cancelProgressDialog()
                        initView(t)
                    }
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })

    }


    fun initView(detail: OTCOrderDetailBean?) {
        // A null body leaves the layout as inflated, with no listeners attached.
        detail ?: return
        // The two branches differ only in which party is shown. The profile and chat taps both
        // carry that party's uid, so changing one branch without the other mixes up the
        // counterparty.
        if (isBuyer) {
            findViewById<TextView>(R.id.tv_seller_title).text = getString(R.string.otc_buyer)
            findViewById<TextView>(R.id.tv_seller).text = detail.buyer.otcNickName
            findViewById<RelativeLayout>(R.id.ly_seller).setOnClickListener {
                DealerInfoActivity.enter2(context, detail.buyer.uid)
            }
            findViewById<ImageView>(R.id.iv_chat).setOnClickListener {
                // The order type sent to chat is derived from the current status through
                // Utils.getOrderType.
                OTCIMActivity.newIntent(context, detail.buyer.uid,
                        detail.sequence, detail.coin, detail.totalPrice.toString(),
                        Utils.getOrderType(this@OTCOrderStateActivity, detail.status),detail.paycoin,detail.buyer.otcNickName)
            }

        } else {
            findViewById<TextView>(R.id.tv_seller_title).text = getString(R.string.otc_seller)
            findViewById<TextView>(R.id.tv_seller).text = detail.seller.otcNickName
            findViewById<RelativeLayout>(R.id.ly_seller).setOnClickListener {//交易对手卖家
                DealerInfoActivity.enter2(context, detail.seller.uid)
            }
            findViewById<ImageView>(R.id.iv_chat).setOnClickListener {
                OTCIMActivity.newIntent(context, detail.seller.uid,
                        detail.sequence, detail.coin, detail.totalPrice.toString(),
                        Utils.getOrderType(this@OTCOrderStateActivity, detail.status),detail.paycoin,detail.seller.otcNickName)
            }

        }
        findViewById<TextView>(R.id.tv_total_price).text = detail.totalPrice.toString()
        findViewById<TextView>(R.id.tv_unit_price).text = "${detail.price} ${detail.paycoin}"
        findViewById<TextView>(R.id.tv_volume).text = "${BigDecimalUtils.showSNormal(detail.volume.toString())} ${detail.coin}"

        val sequence = detail.sequence
        // The inclusive range takes the last six characters as a short reference. For example, a
        // sequence ending in 123456 shows 123456 here, while tv_sequence below shows the whole
        // value.
        findViewById<TextView>(R.id.tv_ref_no).text = sequence?.substring(sequence.length - 6..sequence.length - 1)
        findViewById<TextView>(R.id.tv_sequence).text = sequence
        findViewById<TextView>(R.id.tv_ctime).text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss",detail.ctime)

        // Either source marks success. For example, isSuc false with status 3 still shows the
        // green completed text and the success rows. Any other status with isSuc false shows the
        // red cancelled text and hides those rows.
        if (isSuc || detail.status == 3) {
            findViewById<LinearLayout>(R.id.ll_order_suc_state).visibility = View.VISIBLE
            findViewById<View>(R.id.v_order_suc_state).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_order_state).text = getString(R.string.otc_order_complete)
            findViewById<TextView>(R.id.tv_order_state).setTextColor(ContextCompat.getColor(context, R.color.green))
        } else {
            findViewById<LinearLayout>(R.id.ll_order_suc_state).visibility = View.GONE
            findViewById<View>(R.id.v_order_suc_state).visibility = View.GONE
            findViewById<TextView>(R.id.tv_order_state).text = getString(R.string.otc_order_cancel)
            findViewById<TextView>(R.id.tv_order_state).setTextColor(ContextCompat.getColor(context, R.color.red))
        }

        // Both buttons are wired only after the detail loads; confirm passes the order's coin to
        // the transfer screen.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            MyAssetActivity.enter2(context)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            OTCTransferActivity.newIntent(context,detail.coin,true)
        }
    }
}
