package com.selvolio.chainup.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AppUpdateBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Asks the server for the latest app build as soon as it is made, and again on checkVersion().
 * A newer build than the installed one opens a dialog whose button opens its download address
 * (no "later" button when the update is forced).
 */
class UpdateHelper(private val activity: Activity) {

    /** Whether checkVersion() also says so when the app is already the latest. */
    private var showLatest = false

    init {
        check(false)
    }

    fun setShowDialog(show: Boolean) {
        showLatest = show
    }

    fun checkVersion() {
        check(showLatest)
    }

    private fun check(tellLatest: Boolean) {
        HttpClient.getInstance().getAppVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AppUpdateBean?>() {
                override fun onHandleSuccess(bean: AppUpdateBean?) {
                    if (activity.isFinishing || activity.isDestroyed) return
                    if (bean != null && bean.build > getLocalVersion(activity)) {
                        showUpdateDialog(bean)
                    } else if (tellLatest) {
                        ToastUtils.showToast(activity.getString(R.string.update_latest))
                    }
                }
            })
    }

    private fun showUpdateDialog(bean: AppUpdateBean) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.update_title)
            .setMessage(bean.content)
            .setCancelable(bean.force != 1)
            .setPositiveButton(R.string.update_now) { _, _ ->
                if (!TextUtils.isEmpty(bean.downloadUrl)) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.downloadUrl)))
                }
            }
        if (bean.force != 1) {
            builder.setNegativeButton(R.string.update_later, null)
        }
        builder.show()
    }

    companion object {
        /** The installed build (versionCode); 0 when unknown. */
        @JvmStatic
        fun getLocalVersion(context: Context): Int {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: Exception) {
                0
            }
        }
    }
}
