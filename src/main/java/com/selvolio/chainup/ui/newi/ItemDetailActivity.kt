/*
 * Shows a notice, news item or arbitrary page in a transparent WebView. enter2 picks the mode
 * through intent extras. In homepage mode the ID extra is a complete URL that loads at once.
 * Otherwise getCommonKV first fetches the key-value config, takes its h5_url base and builds a
 * noticeDetail URL from it, and initWeb then loads that URL. ItemDetailWebViewClient gets this
 * activity so that its runnables can hide the loading bar.
 */
package com.selvolio.chainup.ui.newi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView

import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.SPUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Description: 具体详情页
 */
class ItemDetailActivity : NewBaseActivity() {
    val TAG = ItemDetailActivity::class.java.simpleName


    //详细url
    var id: String = ""
    /**
     * Base URL from the h5_url config key; it stays empty until getCommonKV succeeds.
     */
    var partUrl: String = ""
    var isNotice = true   //true：公告  false：新闻
    var from = -1

    var homepageBar = false

    @JvmField
    var isError = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_detail)
        //把webview设置为透明的
        findViewById<WebView>(R.id.web_view).setBackgroundColor(Color.TRANSPARENT)
        // Forces software rendering for the WebView.
        findViewById<WebView>(R.id.web_view).setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        isNotice = intent.getBooleanExtra(IS_NOTICE, true)
        homepageBar = intent.getBooleanExtra(IS_HOMEPAGE, false)
        // Depending on the mode, this extra holds either a notice or news id or a full page URL.
        id = intent.getStringExtra(ID)

        // Homepage mode skips the config request; its title comes straight from the TITLE extra.
        if (homepageBar) {
            findViewById<ComTitleView>(R.id.v_title).setTitle(intent.getStringExtra(TITLE))

            initWeb(id)
        } else {
            getCommonKV()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWeb(url: String) {
        val webSettings = findViewById<WebView>(R.id.web_view).getSettings()
        // JavaScript is on, and wide viewport with overview mode makes the page fit the screen
        // width before the user zooms.
        webSettings.setJavaScriptEnabled(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        //设置支持缩放
        webSettings.setSupportZoom(true)
        //设置出现缩放工具
        webSettings.setBuiltInZoomControls(true)
        findViewById<WebView>(R.id.web_view).requestFocusFromTouch()
        // The client is attached before loadUrl so that its callbacks see this load from the
        // start.
        findViewById<WebView>(R.id.web_view).webViewClient = ItemDetailWebViewClient(this)
        findViewById<WebView>(R.id.web_view).loadUrl(url)


    }

    fun getCommonKV() {
        HttpClient.instance.getCommonKV()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(json: JsonObject) {
                        // When the response has no h5_url key, nothing is loaded and the title
                        // stays unset.
                        if (json.has("h5_url")) {
                            partUrl = json["h5_url"].asString
                            Log.d(TAG, "=========:::" + partUrl + "/noticeDetail?id=" + id + "&isapp=1")
                            if (isNotice) {
                                findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_notice_detail))
                                Log.d(TAG, "=========:::" + partUrl + "/noticeDetail?id=" + id + "&isapp=1")
                                // Say the base is B and the id is 42. A notice then loads
                                // B/noticeDetail?id=42&isapp=1&lan= followed by the saved
                                // language. A news item adds type=cms after the id.
                                initWeb(partUrl + "/noticeDetail?id=" + id + "&isapp=1&lan=" + SPUtil.getInstance().getSelectLanguage())
                            } else {
                                // News items take their title from the caller's extra, while
                                // notices use the fixed notice-detail string.
                                findViewById<ComTitleView>(R.id.v_title).setTitle(intent.getStringExtra(TITLE))
                                Log.d(TAG, "=========:::" + partUrl + "/noticeDetail?id=" + id + "&type=cms&isapp=1")
                                initWeb(partUrl + "/noticeDetail?id=" + id + "&type=cms&isapp=1&lan=" + SPUtil.getInstance().getSelectLanguage())

                            }
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)

                    }

                })
    }

    companion object {
        private const val IS_HOMEPAGE = "is_homepageBar"
        private const val ID = "html_url"
        private const val TITLE = "title"
        private const val IS_NOTICE = "is_notice"

        /**
         * Opens a notice (isNotice true) or a news item by id. The page URL is resolved later
         * through getCommonKV.
         */
        fun enter2(context: Context, id: String, title: String, isNotice: Boolean) {
            val intent = Intent(context, ItemDetailActivity::class.java).apply {
                putExtra(ID, id)
                putExtra(TITLE, title)
                putExtra(IS_NOTICE, isNotice)
                putExtra(IS_HOMEPAGE, false)

            }
            context.startActivity(intent)
        }

        /**
         * Opens any full URL directly, with an empty title, and skips the config request.
         */
        fun enter2(context: Context, url: String) {
            val intent = Intent(context, ItemDetailActivity::class.java).apply {
                putExtra(ID, url)
                putExtra(TITLE, "")
                putExtra(IS_NOTICE, false)
                putExtra(IS_HOMEPAGE, true)

            }
            context.startActivity(intent)
        }


    }
}
