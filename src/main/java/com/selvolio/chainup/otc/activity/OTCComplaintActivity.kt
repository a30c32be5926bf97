/*
 * Lets a user file a complaint against an OTC order. The order id arrives as an intent extra, and
 * the user picks one of two reasons from a bottom sheet, types a description and may attach one
 * picture from the gallery or camera. A picked picture is shown in the add button, converted to
 * Base64 and uploaded, and the returned URL plus file name is kept for submitting. Submitting
 * creates a problem of type "7" on the server, then passes the returned complainId with the order
 * id to a second call that changes the order's state. Only when both calls succeed does the
 * success screen open and this one close.
 */
package com.selvolio.chainup.otc.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * OTC-申诉类型[7]
 */
class OTCComplaintActivity : NewBaseActivity() {
    /**
     * Created only once the storage permission is granted; while it is null, choosing the gallery
     * or camera and handling picture results do nothing.
     */
    var imageTool: ImageTools? = null
    /**
     * Filled from the extra written by newIntent and used only by the second submit call, the
     * order-state change.
     */
    var orderId = ""
    /**
     * After a reason is chosen exactly one of these two holds its code ("8" for the first reason,
     * "9" for the second) and the other is empty, since each branch clears the other field.
     */
    var unreleasedType = ""
    var unpaidType = ""
    /**
     * Empty until an upload response arrives, then base_image_url followed by filename; submit
     * sends whatever it holds at that moment.
     */
    var firstImgPath = ""


    companion object {
        /**
         * Uses the same extra key that getData reads back.
         */
        fun newIntent(context: Context, orderId: String) {
            val intent = Intent(context, OTCComplaintActivity::class.java)
            intent.putExtra("otc_complain_order", orderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_complaint)
        setSelectOnclcik()
        getData()
        // The result of this request decides whether imageTool is created; a refusal only shows a
        // toast.
        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({
                    if (it) {
                        imageTool = ImageTools(this)
                    } else {
                        ToastUtils.showToast(
                            getString(R.string.warn_storage_permission)
                        )
                    }
                })
    }


    fun getData() {
        if (intent != null)
            orderId = intent.getStringExtra("otc_complain_order")
    }

    fun setSelectOnclcik() {

        findViewById<RelativeLayout>(R.id.activity_otc_complaint_type_layout).setOnClickListener {

            DialogUtil.showBottomDialog(
                this, arrayListOf(getString(R.string.otc_not_open_coin), getString(R.string.otc_not_open_pay), getString(R.string.otc_cancel)),
                object : DialogUtil.ConfirmListener {
                    override fun click(pos: Int) {
                        // Position 2 is the cancel entry; it matches no branch, so the earlier
                        // choice and label stay as they were.
                        when (pos) {
                            0 -> {
                                unreleasedType = "8"
                                unpaidType = ""
                                // The label text also serves as the "reason chosen" flag that the
                                // submit handler checks.
                                findViewById<TextView>(R.id.activity_otc_complaint_content).text =
                                    getString(R.string.otc_not_open_coin)
                            }
                            1 -> {
                                unpaidType = "9"
                                unreleasedType = ""

                                findViewById<TextView>(R.id.activity_otc_complaint_content).text =
                                    getString(R.string.otc_not_open_pay)
                            }

                        }
                    }
                }
            )
        }
        //上传照片
        findViewById<ImageView>(R.id.activity_icon_otc_complaint_add_image_btn).setOnClickListener {

            showBottomDialog(
                getString(R.string.title),
                getString(R.string.subtitle_from_gallery), getString(R.string.subtitle_take_photo)
            )
        }

        //提交
        findViewById<Button>(R.id.activity_icon_otc_complaint_submit).setOnClickListener {
            // Checks run in order, reason first and description second; each failure shows a toast
            // and returns before any request is made.
            if (TextUtils.isEmpty((findViewById<TextView>(R.id.activity_otc_complaint_content).text))) {
                ToastUtils.showToast(getString(R.string.otc_shensu_reason_choose))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty((findViewById<EditText>(R.id.activity_otc_complaint_edittext_content).text.toString()))) {
                ToastUtils.showToast(getString(R.string.otc_shensu_reason_input))
                return@setOnClickListener
            }
            // "7" is the fixed problem type this screen sends; firstImgPath stays empty if no
            // upload has completed.
            createProblem(
                findViewById<EditText>(R.id.activity_otc_complaint_edittext_content).text.toString(),
                "7",
                unreleasedType,
                unpaidType,
                firstImgPath
            )
        }
    }


    /**
     * 显示底部弹框
     */
    fun showBottomDialog(titleText: String, firstText: String, secondText: String) {

        // List positions map to 0 gallery, 1 camera and 2 cancel; titleText does not appear in the
        // list.
        DialogUtil.showBottomDialog(
            this,
            listOf(firstText, secondText, getString(R.string.cancel)),
            object : DialogUtil.ConfirmListener {
                override fun click(pos: Int) {
                    when (pos) {
                        0 -> {
                            // Skips opening a picker once the activity is being torn down.
                            if (isFinishing && isDestroyed) {
                                return
                            }
                            imageTool?.openGallery()
                        }
                        1 -> {
                            if (isFinishing && isDestroyed) {
                                return
                            }
                            openCamera()
                        }
                    }
                }
            }

        )


    }


    /**
     * 打开相机，获取照片
     */
    private fun openCamera() {
        // The camera permission is asked each time the camera is chosen, separately from the
        // storage request made in onCreate.
        RxPermissions(this).request(Manifest.permission.CAMERA)
                .subscribe({
                    if (it) {
                        imageTool?.openCamera()
                    } else {
                        ToastUtils.showToast(
                            getString(R.string.warn_camera_permission)
                        )
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // ImageTools receives every result, decides from requestCode whether it is its own, and
        // calls back with the bitmap and its file path.
        imageTool?.onAcitvityResult(
            requestCode,
            resultCode,
            data,
            object : ImageTools.OnBitmapCreateListener {
                override fun onBitmapCreate(bitmap: Bitmap?, filePath: String?) {
                    // The sample icon is shown while the preview loads and if loading fails.
                    val options = RequestOptions().placeholder(R.mipmap.ic_sample)
                            .error(R.mipmap.ic_sample)
                    GlideUtils.load(
                        this@OTCComplaintActivity,
                        filePath,
                        findViewById(R.id.activity_icon_otc_complaint_add_image_btn),
                        options
                    )
                    // There is a single picture slot; the index argument is not read by uploadImg.
                    uploadImg(imageTool?.bitmap2Base64(bitmap)!!, index = 0)
                }
            })
    }

    fun uploadImg(imageBase: String, index: Int) {
        val tipText = getString(R.string.pic_uploading)
        // The progress dialog opened here is closed in the success path after a non-null response
        // and in the error path.
        showProgressDialog(tipText)
        HttpClient.instance.uploadImg(imageBase)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        if (t == null) return
                        val jsObj = JSONObject(t.toString())
                        cancelProgressDialog()
                        val url = jsObj.getString("base_image_url")
                        val filename = jsObj.getString("filename")
                        // An empty filename counts as a failed upload: the failure snackbar is
                        // shown and the button goes back to the sample icon.
                        if (!TextUtils.isEmpty(filename)) {
                            ViewUtils.showSnackBar(
                                findViewById(R.id.v_container),
                                getString(R.string.toast_upload_pic_suc),
                                true
                            )
                        } else {
                            ViewUtils.showSnackBar(
                                findViewById(R.id.v_container),
                                getString(R.string.toast_upload_pic_failed),
                                true
                            )
                        }
                        // Assigned whether or not the filename is empty, so in that case it holds
                        // only the base URL.
                        firstImgPath = "$url$filename"

                        if (TextUtils.isEmpty(filename)) {
                            findViewById<ImageView>(R.id.activity_icon_otc_complaint_add_image_btn)
                                    .setImageResource(R.mipmap.ic_sample)
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)

                        cancelProgressDialog()
                        ViewUtils.showSnackBar(
                            findViewById(R.id.v_container),
                            getString(R.string.toast_upload_pic_failed),
                            true

                        )
                    }
                })
    }


    /**
     * 创建问题
     */
    fun createProblem(
        rqDescribe: String,
        rqType: String,
        rqUnreleased: String, rqUnpaid: String,
        imageDataStr: String
    ) {
        HttpClient.instance.createProblem4OTC(
            rqDescribe,
            rqType,
            rqUnreleased,
            rqUnpaid,
            imageDataStr
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        Log.d("okhttp", t?.toString())
                        // The complainId from this response is needed by the order-state call,
                        // which is why that call is made only from here.
                        var jsObj = JSONObject(t.toString())
                        var complainId = jsObj.getString("complainId")
                        complain2changeOrderState4OTC(orderId, complainId)
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // Shows the server message and leaves the form filled so the user can
                        // retry.
                        ToastUtils.showToast(msg)
                    }
                })
    }

    /**
     * 申诉-改变订单状态
     */
    fun complain2changeOrderState4OTC(sequence: String, complainId: String) {
        HttpClient.instance.complain2changeOrderState4OTC(sequence, complainId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {

                        // Reached only after both the problem creation and the order-state change
                        // have succeeded.
                        OTCComplaintSuccessActivity.newIntent(this@OTCComplaintActivity)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // The problem already exists on the server at this point; only the
                        // order-state step has failed.
                        ToastUtils.showToast(msg)
                    }
                })
    }


}
