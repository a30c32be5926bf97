/*
 * Helpers for the screens: clipboard copies, a slider captcha whose result list fills in later,
 * yyyy-MM-dd dates in the default locale, masking of amounts and passwords behind an eye icon,
 * order status texts and a one-second click guard. The only state is the time of the last accepted
 * click, shared by every caller of the guard.
 */
package com.selvolio.chainup.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.InputType
import android.util.DisplayMetrics
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.geetest.sdk.GT3GeetestListener
import com.geetest.sdk.GT3GeetestUtils
import com.google.gson.Gson
import com.selvolio.chainup.R
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.Gt3testBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Utils {

    private const val DAY_FORMAT = "yyyy-MM-dd"
    private const val CAPTCHA_URL = "https://captcha.exchange.example/common/tartCaptcha"
    private const val FAST_CLICK_MS = 1000L
    /**
     * Starts at 0, so the first click after the app starts passes the one-second check.
     */
    private var lastClickTime = 0L

    /** Puts the text on the clipboard. */
    @JvmStatic
    fun copyString(text: String?) {
        val clipboard = ChainUpApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null text becomes an empty clip rather than a null one.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /** Puts the text the view shows on the clipboard. */
    @JvmStatic
    fun copyString(textView: TextView?) {
        copyString(textView?.text?.toString())
    }

    /**
     * Starts the Geetest slider. The returned list is empty until the user has passed it; then it
     * holds challenge, validate and seccode, in that order.
     */
    @JvmStatic
    fun gee3test(context: Context): ArrayList<String> {
        // Returned at once and filled only in the success callback, so a caller must read it after
        // the user has passed the slider; a failed check leaves it as it was.
        val result = ArrayList<String>()
        val gt3GeetestUtils = GT3GeetestUtils(context)
        gt3GeetestUtils.setDialogTouch(true)
        // Timeouts are in ms: 15 s in general and 10 s for the web view.
        gt3GeetestUtils.setTimeout(1000 * 15)
        gt3GeetestUtils.setWebviewTimeout(1000 * 10)
        gt3GeetestUtils.getGeetest(CAPTCHA_URL, null, null, object : GT3GeetestListener() {
            override fun gt3DialogReady() {}

            override fun gt3GetDialogResult(result: String?) {}

            override fun gt3GetDialogResult(status: Boolean, json: String) {
                if (status) {
                    try {
                        val jsonObject = JSONObject(json)
                        // Cleared first, so a second pass replaces the three values instead of
                        // adding three more.
                        result.clear()
                        result.add(jsonObject.getString("geetest_challenge"))
                        result.add(jsonObject.getString("geetest_validate"))
                        result.add(jsonObject.getString("geetest_seccode"))
                        gt3GeetestUtils.gt3TestFinish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // On a failed check the dialog is closed and the list is not touched.
                    gt3GeetestUtils.gt3CloseButton()
                }
            }

            override fun gt3DialogOnError(error: String?) {}

            override fun gtOnClick(onclick: Boolean) {
                if (!onclick) return
                // Touch is blocked while the challenge parameters are fetched from the app's
                // server. The bean's captcha part is then turned into JSON with Gson and handed to
                // the library, and touch is allowed again.
                gt3GeetestUtils.setDialogTouch(false)
                HttpClient.instance.gt3test
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<Gt3testBean>() {
                        override fun onHandleSuccess(bean: Gt3testBean?) {
                            if (bean != null) {
                                gt3GeetestUtils.gtSetApi1Json(JSONObject(Gson().toJson(bean.captcha)))
                                gt3GeetestUtils.setDialogTouch(true)
                            }
                        }
                    })
            }

            override fun gt3SetIsCustom(): Boolean = true
        })
        return result
    }

    /** Seven days before today, as yyyy-MM-dd. */
    @JvmStatic
    fun getPastDate(): String {
        val calendar = Calendar.getInstance()
        // Calendar.add carries across month and year ends, so a date in the first week of a year
        // gives one in the last week of the year before.
        calendar.add(Calendar.DAY_OF_YEAR, -7)
        return SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).format(calendar.time)
    }

    /** Today, as yyyy-MM-dd. */
    @JvmStatic
    fun getTodayDate(): String {
        return SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).format(Date())
    }

    /** A yyyy-MM-dd date (the form the screens show); null when it does not parse. */
    @JvmStatic
    fun parseServerTime(time: String?): Date? {
        if (time.isNullOrEmpty()) return null
        return try {
            // Null and empty text never reach the parser. The pattern must match from the start of
            // the text, and anything after a full date is ignored, so a date followed by a time
            // still parses.
            SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).parse(time)
        } catch (e: ParseException) {
            null
        }
    }

    /** The date in the pattern; null gives "". */
    @JvmStatic
    fun dateFormat(date: Date?, pattern: String): String {
        if (date == null) return ""
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    /** "yyyy-MM-dd HH:mm" (or any text starting with a date) -> "yyyy-MM-dd". */
    @JvmStatic
    fun yyyymmddhhmm2yyyyMMdd(time: String?): String {
        if (time == null) return ""
        // DAY_FORMAT is 10 characters long, so longer text keeps its first 10: a date followed by
        // " HH:mm" loses the time. Text of 10 characters or fewer comes back as it is.
        return if (time.length > DAY_FORMAT.length) time.substring(0, DAY_FORMAT.length) else time
    }

    /** Shows the amount (show) or masks it with asterisks, the eye icon following. */
    @JvmStatic
    fun isShowAssets(show: Boolean, imageView: ImageView, textView: TextView) {
        if (show) {
            imageView.setImageResource(R.mipmap.ic_show_pwd)
            // While masked, the real text lives in a view tag; it is put back and the tag cleared
            // when shown again, and nothing changes if the text was never masked.
            val hidden = textView.getTag(R.id.tag_hidden_text) as? CharSequence
            if (hidden != null) {
                textView.text = hidden
                textView.setTag(R.id.tag_hidden_text, null)
            }
        } else {
            imageView.setImageResource(R.mipmap.ic_hide_pwd)
            // Only the first hide stores the text, so hiding twice does not save "****" over the
            // real value.
            if (textView.getTag(R.id.tag_hidden_text) == null) {
                textView.setTag(R.id.tag_hidden_text, textView.text)
            }
            textView.text = "****"
        }
    }

    /** Shows the password in plain text (show) or as dots, the eye icon following. */
    @JvmStatic
    fun isShowPass(show: Boolean, imageView: ImageView, editText: EditText) {
        if (show) {
            imageView.setImageResource(R.mipmap.ic_show_pwd)
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            imageView.setImageResource(R.mipmap.ic_hide_pwd)
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Puts the cursor at the end of the text after the type change; null text counts as length
        // 0.
        editText.setSelection(editText.text?.length ?: 0)
    }

    /** The text of an OTC order status (1 unpaid, 2 paid, 3/8 done, 4/9 cancelled, 5 complaint, 6 releasing). */
    @JvmStatic
    fun getOrderType(context: Context, status: Int): String {
        return when (status) {
            1 -> context.getString(R.string.otc_order_nopay)
            2 -> context.getString(R.string.otc_order_hadpay)
            3, 8 -> context.getString(R.string.otc_order_finish)
            4, 9 -> context.getString(R.string.otc_order_cancel_1)
            5 -> context.getString(R.string.otc_order_ss)
            6 -> context.getString(R.string.otc_wait_coin)
            else -> ""
        }
    }

    /** The screen width in pixels. */
    @JvmStatic
    fun getScreemWidth(activity: Activity): Int {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    /** False for a click within a second of the last accepted one (a double tap), else true. */
    @JvmStatic
    fun isNotFastClick(): Boolean {
        val now = System.currentTimeMillis()
        // Rejected clicks leave lastClickTime alone, so the window counts from the last accepted
        // click: after one accepted at 0 ms, a tap at 600 ms is refused and one at 1000 ms passes.
        // Every caller shares this one timestamp, so a tap on any guarded control blocks the
        // others for a second.
        if (now - lastClickTime < FAST_CLICK_MS) return false
        lastClickTime = now
        return true
    }
}
