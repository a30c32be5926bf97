/*
 * Collects a credential type and two photos, front and back, and uploads them for identity review.
 * Tapping a photo slot records the side in side and offers camera or gallery. The picture that
 * arrives in onActivityResult is stored as Base64 in photos at that index and shown in the slot.
 * Submitting needs both photos, shows a progress dialog while authVerify runs, and closes the
 * screen on success.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.dialog.CameraControlDialogFragment
import com.selvolio.chainup.ui.dialog.ChangeCreadentialsListener
import com.selvolio.chainup.ui.dialog.ChangeCredentialsTypeDialog
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_verify.*

/**
 * Identity verification: choose the credential type (passport or ID card), take or pick the
 * photos of both sides of the credential and send them for review.
 */
class VerifyActivity : NewBaseActivity() {

    // Created with this activity. It opens the camera or gallery, and its result handling hands
    // back a bitmap through the listener in onActivityResult.
    private val imageTool = ImageTools(this)
    /** 1 passport, 2 ID card (the layout's default). */
    private var certificateType = 2
    /** Base64 photos of the front and back side; the side a picked photo is for. */
    private val photos = arrayOf("", "")
    // Only the last chosen side is remembered. If another slot is tapped before a result arrives,
    // the photo goes to that slot.
    private var side = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        tv_credentials_type.setOnClickListener {
            ChangeCredentialsTypeDialog(this, R.style.commonDialogTheme, getString(R.string.credentials_type),
                getString(R.string.passport), getString(R.string.id_card), object : ChangeCreadentialsListener {
                    // The first option is the passport and sets type 1; selectSecond picks the ID
                    // card and sets type 2.
                    override fun selectfrist() {
                        tv_credentials_type.text = getString(R.string.passport)
                        certificateType = 1
                    }

                    override fun selectSecond() {
                        tv_credentials_type.text = getString(R.string.id_card)
                        certificateType = 2
                    }
                }).show()
        }
        cv_front.setOnClickListener { choosePhoto(0) }
        cv_back.setOnClickListener { choosePhoto(1) }
        btn_submit.setOnClickListener { submit() }
    }

    private fun choosePhoto(index: Int) {
        side = index
        CameraControlDialogFragment().apply {
            setCameraControlListener(object : CameraControlDialogFragment.CameraControlListener {
                override fun chooseCamera() = imageTool.openCamera()

                override fun chooseAlbum() = imageTool.openGallery()
            })
        }.show(supportFragmentManager, "camera")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed to ImageTools. The listener writes the bitmap to
        // whichever side was chosen last, and the matching card's image view shows it.
        imageTool.onAcitvityResult(requestCode, resultCode, data, object : ImageTools.OnBitmapCreateListener {
            override fun onBitmapCreate(bitmap: Bitmap?, filePath: String?) {
                photos[side] = imageTool.bitmap2Base64(bitmap)
                (if (side == 0) cv_front else cv_back).findViewById<ImageView>(R.id.iv_image)?.setImageBitmap(bitmap)
            }
        })
    }

    private fun submit() {
        // An empty entry marks a side with no photo yet. For example, picking only the front
        // leaves photos[1] empty, and submitting stops here.
        if (photos.any { it.isEmpty() }) {
            ToastUtils.showToast(getString(R.string.add_both_photos))
            return
        }
        showProgressDialog(getString(R.string.loading))
        // The front goes as photos[0] and the back as photos[1], matching the indexes that
        // cv_front and cv_back pass to choosePhoto.
        HttpClient.instance.authVerify(certificateType, photos[0], photos[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    ToastUtils.showToast(getString(R.string.certify_passing))
                    finish()
                }

                // The dialog is closed on failure as well and the server message is shown. The
                // photos stay stored, so submitting again resends them.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }
}
