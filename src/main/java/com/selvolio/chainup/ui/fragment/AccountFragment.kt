/*
 * Shows the account screen. On each resume it either loads the user's asset totals from the
 * network or fills the money and message fields with "--" when the login check fails. Rows for
 * messages, asset details and recharge open their activities. Rows for withdraw and address
 * management show one shared remind dialog. Every click first calls LoginManager.checkLogin with
 * true and stops if it returns false. The dialog is built in onViewCreated before the listeners
 * are wired, so it exists before any click.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.bean.AssetsData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.AssetDetailsActivity
import com.selvolio.chainup.ui.activity.MessageActivity
import com.selvolio.chainup.ui.activity.RechargeActivity
import com.selvolio.chainup.ui.dialog.RemindDialogFragment
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_account.*

class AccountFragment : BaseFragment() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A single dialog instance is reused by both the withdraw and address management rows,
        // each showing it with an empty tag.
        remindDialog = RemindDialogFragment()
        initView()
    }


    private fun initView() {
        iniListener()
    }


    override fun setLayoutId(): Int {
        return R.layout.fragment_account
    }


    private fun iniListener() {
        ll_msg.setOnClickListener(object :View.OnClickListener{

            override fun onClick(v: View?) {
                if (!LoginManager.checkLogin(this@AccountFragment,true)){
                    return
                }
                jumpToActivity(MessageActivity::class.java)
            }
        })
        ll_asset_detail.setOnClickListener(object :View.OnClickListener{

            override fun onClick(v: View?) {
                if (!LoginManager.checkLogin(this@AccountFragment,true)){
                    return
                }
                val intent= Intent(context, AssetDetailsActivity::class.java)
                jumpToActivity(intent)
            }
        })
        ll_recharge.setOnClickListener(object :View.OnClickListener{

            override fun onClick(v: View?) {
                if (!LoginManager.checkLogin(this@AccountFragment,true)){
                    return
                }
                jumpToActivity(RechargeActivity::class.java)
            }
        })
        ll_withdraw.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (!LoginManager.checkLogin(this@AccountFragment,true)){
                    return
                }
                remindDialog.show(childFragmentManager,"")
            }
        })
        ll_addrss_management.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (!LoginManager.checkLogin(this@AccountFragment,true)){
                    return
                }
                remindDialog.show(childFragmentManager,"")
            }
        })
    }

    private lateinit var remindDialog: RemindDialogFragment
    override fun onResume() {
        super.onResume()
        // The check passes false here, unlike the click handlers. When it fails, the three fields
        // are reset so values from an earlier session are not left on screen.
        if (LoginManager.checkLogin(this,false)){
            getMyAssets()
            getMessage()
        }else{
            tv_money.text="--"
            tv_msg.text="--"
            tv_msg_time.text="--"
        }

    }


    fun getMyAssets(){
        HttpClient.instance.assets
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<AssetsData>() {
                    // A null result changes nothing, so the fields keep whatever they showed
                    // before.
                    override fun onHandleSuccess(t: AssetsData?) {
                        if (t!=null){
                            // The available width is the screen width minus 150 px. For example, a
                            // 1080 px screen gives maxWidth 930. The size is fitted against the
                            // new total before that total is assigned.
                            adjustTvTextSize(tv_money,Utils.getScreemWidth(activity!!)-150,t.total_asset)
                            tv_money.text=t.total_asset
                            tv_valuation.text="≈"+BigDecimalUtils.intercept(t.evaluate_asset.amount,2).toPlainString()+t.evaluate_asset.title
                        }

                    }
                })
    }

    private var assetsList: ArrayList<AssetsData.Assets>?=null

    // Shrinks the text size until the text fits into maxWidth
    private fun adjustTvTextSize(tv : TextView, maxWidth : Int,text :String) {
        // For example, maxWidth 930 with 20 px padding on each side gives 930 - 20 - 20 - 10 = 880
        // px.
        val targetWidth = maxWidth - tv.paddingLeft - tv.paddingRight-10
        // With no positive room the view keeps its current size rather than entering the shrink
        // loop.
        if (targetWidth <= 0){
            return
        }
        // Measuring uses a copy, so the view's own paint is not changed while sizes are tried.
        val textPaint = TextPaint(tv.paint)
        var size = textPaint.textSize
        // Paint sizes are in pixels and drop by 1 px per pass. That is why the result is applied
        // with COMPLEX_UNIT_PX. Empty text measures 0, so the loop does not run for it.
        while (textPaint.measureText(text) > targetWidth) {
            size--
            textPaint.textSize = size
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,size)
    }

    private fun getMessage(){
    }
}
