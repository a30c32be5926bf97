/*
 * Shows an OTC dealer's profile for a user id taken from the launching intent, and lets the viewer
 * follow or unfollow that dealer. onCreate reads the id and wires the back and follow buttons.
 * onResume fetches the profile, but only while logged in. The result is delivered on the main
 * thread to initView, which fills the labels and sets both the follow icon and selectFocus. A
 * follow click flips selectFocus and then sends an add or remove request; a success swaps the
 * icon, and an error shows a toast.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DealerInfoActivity : NewBaseActivity() {
    lateinit var context: Context
    /**
     * Set by initView to true only when identity is 1. The click handler inverts it before
     * branching: identity 1 gives true, the click makes it false, and a remove request is sent.
     * Identity 2 gives false, the click makes it true, and an add request is sent.
     */
    var selectFocus = true
    /**
     * Stays 0 when the intent carries no id.
     */
    private var userId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_info)
        if (intent != null) {
            // The key matches the one written by enter2; a missing extra yields 0.
            userId = intent.getIntExtra("Dealer_UserId", 0)
        }
        setSelectOnclick()
    }

    fun setSelectOnclick() {
        findViewById<ImageButton>(R.id.ib_back)
            .setOnClickListener {
                finish()
            }
        findViewById<ImageButton>(R.id.activity_dealer_focus)
            .setOnClickListener {
                // The flip happens first, so the branch below tests the new follow state.
                selectFocus = !selectFocus
                if (selectFocus) {
                    userContacts4OTC(getUserId())
                } else {
                    userContactsReomve4OTC(getUserId())
                }
            }
    }

    /**
     * Returns the id of the dealer being shown, not the logged-in user's id.
     */
    override fun getUserId(): Int {
        return userId
    }

    /**
     * Affects only later fetches and follow clicks; it does not reload the profile itself.
     */
    fun setUserId(userId: Int) {
        this.userId = userId
    }

    override fun onResume() {
        super.onResume()
        // Running this in onResume refetches each time the screen returns to the foreground. When
        // logged out, the views keep their layout defaults.
        if (LoginManager.getInstance().isLogined()) {
            getDealerInfo4OTC(userId)
        }
    }

    fun initView(t: UserInfo4OTC) {

        // Viewing one's own profile hides the follow button, since the shown id equals the
        // logged-in user's id.
        if (userId == LoginManager.getInstance().getUserInfoData().id) {
            findViewById<ImageButton>(R.id.activity_dealer_focus).visibility = View.GONE
        } else {
            findViewById<ImageButton>(R.id.activity_dealer_focus).visibility = View.VISIBLE

            // Identity 1 gets the same icon that a successful add sets, and identity 2 the icon a
            // successful remove sets. Any other value leaves the icon unchanged but still sets
            // selectFocus to false.
            if (t.identity == 1) {
                findViewById<ImageButton>(R.id.activity_dealer_focus)
                    .setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_dealer_unfocus))
            } else if (t.identity == 2) {
                findViewById<ImageButton>(R.id.activity_dealer_focus)
                    .setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_dealer_focus))
            }

        }
        selectFocus = t.identity == 1

        findViewById<TextView>(R.id.tv_otc_nickname).text = t.otcNickName
        findViewById<TextView>(R.id.tv_register_time).text =
            getString(R.string.otc_reg_time) + DateUtils.longToString(
                "yyyy-MM-dd",
                t.registerTime
            )
        findViewById<TextView>(R.id.tv_complainNum).text = t.complainNum.toString()
        findViewById<TextView>(R.id.tv_all_order).text = t.completeOrders.toString()
        findViewById<TextView>(R.id.tv_done_order).text = t.completeOrders.toString()
        findViewById<TextView>(R.id.tv_sucComplainNum).text = t.sucComplainNum.toString()
        // The 1000 * 60 divisor turns a millisecond value into minutes; for example, 150000 gives
        // 2 (or 2.5 if the field is a floating type), and the localized minutes suffix is
        // appended.
        findViewById<TextView>(R.id.tv_sucComplainNum_rate).text =
            BigDecimalUtils.divForDown(
                (t.otcOrderAvePaidTime / (1000 * 60)).toString(),
                2
            ).toString() + getString(
                R.string.otc_min
            )
        // The shown percentage is 100 * (1 - trustScore); for example, a trustScore of 0.25 yields
        // 75 before the "%" is added.
        findViewById<TextView>(R.id.tv_order_rate).text =
            BigDecimalUtils.divForDown((100 * (1 -  t.trustScore)).toString(), 0).toString() + "%"


        // Only the value 1 shows the phone-verified icon and title; any other value hides both.
        if (t.mobileAuthStatus == 1) {
            findViewById<ImageView>(R.id.iv_mobile_auth_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.iv_mobile_auth_status_title).visibility = View.VISIBLE

        } else {
            findViewById<ImageView>(R.id.iv_mobile_auth_status).visibility = View.GONE
            findViewById<TextView>(R.id.iv_mobile_auth_status_title).visibility = View.GONE
        }
        // Only an authLevel of 1 shows the identity-verified icon and text.
        if (t.authLevel == 1) {
            findViewById<ImageView>(R.id.iv_auth_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.iv_auth_status_content).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_auth_status).visibility = View.GONE
            findViewById<TextView>(R.id.iv_auth_status_content).visibility = View.GONE
        }


    }

    fun getDealerInfo4OTC(userId: Int) {

        HttpClient.instance.getUserIdInfo4OTC(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfo4OTC>() {
                override fun onHandleSuccess(t: UserInfo4OTC?) {
                    // A null body is ignored, so the views keep whatever they showed before.
                    t?.let {
                        initView(it)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // The base handling runs first, then the server message is toasted.
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }


    fun userContacts4OTC(otherUid: Int) {

        HttpClient.instance.userContacts4OTC(otherUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                // Sets the same icon that initView uses for identity 1, keeping the button
                // consistent with a fresh reload.
                override fun onHandleSuccess(t: Any?) {
                    findViewById<ImageButton>(R.id.activity_dealer_focus)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                this@DealerInfoActivity,
                                R.mipmap.icon_dealer_unfocus
                            )
                        )
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    fun userContactsReomve4OTC(otherUid: Int) {

        HttpClient.instance.userContactsReomve4OTC(otherUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                // Sets the icon that initView uses for identity 2.
                override fun onHandleSuccess(t: Any?) {
                    findViewById<ImageButton>(R.id.activity_dealer_focus)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                this@DealerInfoActivity,
                                R.mipmap.icon_dealer_focus
                            )
                        )
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }


    companion object {


        /**
         * Starts the screen with the id stored under the key that onCreate reads.
         */
        fun enter2(context: Context, userId: Int) {
            val intent = Intent(context, DealerInfoActivity::class.java)
            intent.putExtra("Dealer_UserId", userId)
            context.startActivity(intent)
        }
    }
}
