/*
 * OTC settings screen with two actions: changing the language through OTCChooseLanguageActivity,
 * and logging out after confirming in a centered TDialog. Confirming calls logout, which sends the
 * logout request on the io scheduler and handles the reply on the main thread through NetObserver.
 * On success it hides the progress dialog, shows a snackbar, clears the stored token through
 * LoginManager and closes the screen. On error it hides the progress dialog and shows the server
 * message, leaving the token in place.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_otc_setting.*

class OTCSettingActivity : NewBaseActivity() {


    companion object {
        fun newIntent(context: Context) {
            val intent = Intent(context, OTCSettingActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_setting)
        setSelectOnclick()
    }


    // Wires both rows once from onCreate, after setContentView so the synthetic views exist.
    private fun setSelectOnclick() {

        activity_otc_setting_out.setOnClickListener {
            showLogoutDialog()
        }
        activity_otc_setting_change_launch.setOnClickListener {
            OTCChooseLanguageActivity.newIntent(this)
        }
    }

    fun logout() {
        // Shown before the request and cancelled in both the success and error callbacks.
        showProgressDialog()
        HttpClient.instance.logout().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_logout_suc), true)
                    // The token is cleared only after the server confirms, and finish then closes
                    // this screen right after the snackbar is posted.
                    LoginManager.getInstance().clearToken()
                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // super runs first so NetObserver's own error handling still happens before
                    // the message is shown.
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ViewUtils.showSnackBar(v_container, msg, false)
                }
            })
    }


    fun showLogoutDialog() {
        // The dialog takes 80% of the screen width, dims the background by 0.8 and closes on an
        // outside tap, which acts like cancel.
        TDialog.Builder(supportFragmentManager).setLayoutRes(R.layout.dialog_logout)
            .setScreenWidthAspect(this, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(true)
            .addOnClickListener(R.id.btn_confirm, R.id.btn_cancel)
            .setOnViewClickListener(
                object : OnViewClickListener {
                    override fun onViewClick(viewHolder: BindViewHolder?, view: View, tDialog: TDialog?) {

                        // Only the two ids registered with addOnClickListener arrive here; confirm
                        // starts logout and then dismisses this dialog, so the progress dialog
                        // stays up while the request runs.
                        when (view.id) {
                            R.id.btn_confirm -> {
                                logout()
                                tDialog?.dismiss()
                            }
                            R.id.btn_cancel -> {
                                tDialog?.dismiss()
                            }
                        }

                    }
                }).create().show()

    }
}
