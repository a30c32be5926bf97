/*
 * Hosts a WebView that opens the url passed in the intent and can also show a passed title. enter2
 * builds that intent with the same "title" and "url" keys that initView reads. onCreate configures
 * the WebView before loading anything. A progress bar tracks page loading, and the back key walks
 * the page history before it leaves the activity.
 */
package com.selvolio.chainup.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseActivity

import kotlinx.android.synthetic.main.activity_inner_browser.*

/**
 * 名 称：内部浏览器
 */
class InnerBrowserActivity : BaseActivity() {
    lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inner_browser)
        initWebView()
        // initWebView has to run first so the settings and clients are in place when loadUrl
        // starts the first request.
        initView()
    }

    private fun initView() {
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        // A missing or empty title leaves the activity's existing title in place.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }
        web_view.loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        web_view.settings.javaScriptEnabled = true
        web_view.settings.builtInZoomControls = false                           //用来支持手势缩放
        web_view.settings.cacheMode = WebSettings.LOAD_NO_CACHE                 //设置缓存模式，用于存储页面
        web_view.settings.domStorageEnabled = true                              //设置DOM存储API是否开启，默认false。
        web_view.settings.setAppCacheEnabled(false)                             //设置WebView是否使用应用缓存API
        web_view.settings.allowFileAccess = true                                //是否允许访问文件
        web_view.settings.setSupportMultipleWindows(true)                       //设置浏览器是否支持多窗口
        web_view.settings.blockNetworkImage = false                             //设置WebView是否从网路上加载图片资源。ture不加载网络资源
        web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW //允许https和http混合使用
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar is hidden only at 100 and shows again with the current value as soon as
                // a new load reports lower progress.
                if (newProgress == 100) {
                    progress_bar.visibility = View.GONE
                } else {
                    progress_bar.visibility = View.VISIBLE
                    progress_bar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }

        web_view.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only key-down is handled. Returning false in every other case lets the activity
                // process back normally once no history remains.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
                        web_view.goBack()
                        return true
                    }
                }
                return false
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        const val TITLE = "title"
        const val URL = "url"
        /**
         * These constants equal the literal keys that initView reads, so changing one without the
         * other breaks the hand-off.
         */
        fun enter2(context: Context, title: String, url: String) {
            val intent = Intent(context, InnerBrowserActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }
    }
}
