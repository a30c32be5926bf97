/*
 * Builds the settings screen: it shows the app version and, if the launching intent carries one, a
 * service phone number, and it wires rows to feedback, update checking and the user agreement. The
 * agreement link is fetched asynchronously during initView and stored in agreementUrl, which the
 * agreement row reads when tapped.
 */
package com.selvolio.chainup.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.UpdateHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *desc   : 设置
 *
 */
class SettingActivity : BaseActivity() {

    /**
     * Created in onCreate before initView, because the update row's listener calls it.
     */
    private lateinit var updateHelper: UpdateHelper
    /**
     * Stays empty until the agreement request succeeds, and tapping the agreement row does nothing
     * while it is empty.
     */
    private var agreementUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitle(getString(R.string.title_setting))
        updateHelper = UpdateHelper(this)
        updateHelper.setShowDialog(true)
        initView()
        // Runs after initView. A missing extra leaves the layout's own text in place.
        intent.getStringExtra("servicePhone")?.let { findViewById<TextView>(R.id.tv_phone).text = it }
    }

    private fun initView() {
        getUserAgreement()
        findViewById<TextView>(R.id.tv_version_code).text = getVersionName()
        findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener {
            jumpToActivity(FeedbackActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.ll_update).setOnClickListener {
            updateHelper.checkVersion()
        }
        findViewById<LinearLayout>(R.id.ll_agreement).setOnClickListener {
            if (!TextUtils.isEmpty(agreementUrl)) {
                val intent = Intent(this, InnerBrowserActivity::class.java)
                intent.putExtra("title", getString(R.string.title_user_agreement))
                intent.putExtra("url", agreementUrl)
                jumpToActivity(intent)
            }
        }
    }

    @Throws(Exception::class)
    private fun getVersionName(): String {
        // Reads the version name of this app's own package. Flags 0 asks for no extra package
        // details.
        return packageManager.getPackageInfo(packageName, 0).versionName
    }

    private fun getUserAgreement() {
        // The request runs on the io scheduler and delivers on the main thread. It is bound to
        // this activity's lifecycle, so its result is dropped once the activity is gone.
        HttpClient.instance.userAgreement.bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        // Only the httpUrl field is read. A null body leaves agreementUrl empty.
                        t?.let { agreementUrl = it.get("httpUrl").asString }
                    }
                })
    }
}
