/*
 * Collects a withdrawal address and a label for one coin and saves them to the account's address
 * list. The coin symbol comes from the symbol extra, and its tagType decides whether the tag row
 * is shown and whether a tag is joined into the submitted address. On confirm the input is
 * validated. The request is sent straight away when the cached user has both the SMS check and
 * Google status at 0; otherwise it goes through ConfirmVerifyDialog with the entered codes. A QR
 * scan can fill the address field through onActivityResult.
 */
package com.selvolio.chainup.ui.newi.main1

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.zxing.integration.android.IntentIntegrator
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.ui.activity.ScanningActivity
import com.selvolio.chainup.ui.dialog.ConfirmVerifyDialog
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ViewUtils
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : NewBaseActivity() {

    // Token base of the coin; the value XEM makes the tag optional instead of required.
    var tokenBase = ""
    // True only when tagType is 2, and only then is the tag joined into the submitted address.
    var isShowTag = false
    var tagType = 0
    val TAG = AddAddressActivity::class.java.simpleName
    var symbol = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)

        // With no symbol extra nothing below runs, so the buttons and the focus listener are never
        // attached.
        val symbole = intent.getStringExtra("symbol")
        if (symbole != null) {
            this.symbol = symbole
            val coin = PublicInfoManager.getCoinByName(symbol)
            tokenBase = coin?.tokenBase ?: ""
            tagType = coin?.tagType ?: 0
            // Tag types 1 and 2 both show the tag row, but type 1 leaves isShowTag false, so a tag
            // typed there is not submitted.
            if (tagType == 1 || tagType == 2) {
                ly_tag.visibility = View.VISIBLE
            } else {
                ly_tag.visibility = View.GONE
            }
            isShowTag = (tagType == 2)
            Log.d(TAG, "=======symbole:=======" + symbol)

            initClickListener()
            initViews()

        }
    }

    private fun initViews() {
        et_address.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    ll_address.setBackgroundResource(R.drawable.new_item_bg_focus)
                } else {
                    ll_address.setBackgroundResource(R.drawable.new_item_bg_unfocus)
                }
            }
        }
    }

    private fun initClickListener() {
        iv_scanner.setOnClickListener {
            // The scanner opens ScanningActivity as its capture screen, and the scanned text comes
            // back through onActivityResult.
            val integrator = IntentIntegrator(this@AddAddressActivity)
            integrator.setCaptureActivity(ScanningActivity::class.java)
            integrator.setPrompt(getString(R.string.aim_at_qrcode));
            integrator.setBeepEnabled(true);
            integrator.initiateScan();
        }
        btn_confirm.setOnClickListener {
            val address = et_address.text.toString().trim()
            val addressTag = et_address_name.text.toString().trim()
            val tag = et_tag.text.toString().trim()

            // The address and tag are joined with an underscore: for example, address abc and tag
            // 123 become abc_123. For XEM an empty tag leaves the address alone, while for other
            // coins an empty tag stops submission.
            var tempAddress = address
            if (isShowTag) {
                if (tokenBase == "XEM") {
                    if (!TextUtils.isEmpty(tag)) {
                        tempAddress = "${tempAddress}_$tag"
                    }
                } else {
                    if (TextUtils.isEmpty(tag)) {
                        ViewUtils.showSnackBar(
                            v_container,
                            getString(R.string.toast_no_tag), false
                        )
                        return@setOnClickListener
                    }
                    tempAddress = "${tempAddress}_$tag"
                }
            }

            // This checks the combined value, so it runs after the tag has been appended.
            if (TextUtils.isEmpty(tempAddress)) {
                ViewUtils.showSnackBar(
                    v_container,
                    getString(R.string.toast_no_withdraw_address), false
                )
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(addressTag)) {
                ViewUtils.showSnackBar(
                    v_container,
                    getString(R.string.toast_no_address_label), false
                )
                return@setOnClickListener
            }

            // If no user data is cached, the tap ends silently without any request.
            var userInfoData = LoginManager.getInstance().userInfoData ?: return@setOnClickListener
            // Both flags must be 0 to skip extra verification; if either check is on, the codes
            // are collected in the dialog first.
            if (userInfoData.isOpenMobileCheck() == 0 && userInfoData.getGoogleStatus() == 0) {
                HttpClient.getInstance().addWithdrawAddress(symbol, tempAddress, label = addressTag).
                    subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<Any>() {
                        override fun onHandleSuccess(t: Any?) {
                            finish()
                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                            ViewUtils.showSnackBar(v_container, msg, false)
                        }
                    })
            } else { //需要验证
                showVerifyDialog(tempAddress, addressTag)

            }


        }

    }

    fun showVerifyDialog(address: String, label: String) {
        val confirmVerifyDialog = ConfirmVerifyDialog()
        // The dialog cannot be cancelled with back or an outside tap.
        confirmVerifyDialog.setCancelable(false)
        val bundle = Bundle()
        bundle.putInt("operationType", 11)
        confirmVerifyDialog.arguments = bundle
        confirmVerifyDialog.show(supportFragmentManager, "test")
        // The listener is set after show. confirmCert sends the same address and label together
        // with the SMS and Google codes from the dialog.
        confirmVerifyDialog.setConfirmVerifyListener(object : ConfirmVerifyDialog.ConfirmVerifyListener {
            override fun confirmCert(loginPwd: String?, smsCode: String?, googleCode: String?, emailCode: String?) {
                Log.d(TAG, "====confirmCert====")
                HttpClient.getInstance().addWithdrawAddress(symbol, address, smsCode!!, label, googleCode!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<Any>() {
                        // The result is handled like the direct request: finish on success, and
                        // show the server message on error.
                        override fun onHandleSuccess(t: Any?) {
                            finish()
                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                            ViewUtils.showSnackBar(v_container, msg, false)
                        }
                    })

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
         // parseActivityResult returns null for request codes that are not the scanner's, so other
         // results pass through untouched.
         val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (null != result) {
            Log.d(TAG, "======scanner:=1===" + result.toString())
            // An empty scan, such as a cancelled one, shows a message and keeps the current
            // address; otherwise the scanned text replaces the address field.
            if (TextUtils.isEmpty(result.getContents())) {
                ViewUtils.showSnackBar(
                    v_container,
                    getString(R.string.toast_scan_content_empty), false
                );
            } else {
                et_address.setText(result.getContents())
            }
        }
    }
}
