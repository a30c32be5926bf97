package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.dialog.CameraControlDialogFragment
import com.selvolio.chainup.ui.dialog.ChangeCreadentialsListener
import com.selvolio.chainup.ui.dialog.ChangeCredentialsTypeDialog
import kotlinx.android.synthetic.main.activity_verify.*

/**
 * Identity verification: choose the credential type (passport or ID card) and take or pick the
 * photos of the credential.
 */
class VerifyActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        tv_credentials_type.setOnClickListener {
            ChangeCredentialsTypeDialog(this, R.style.commonDialogTheme, getString(R.string.credentials_type),
                getString(R.string.passport), getString(R.string.id_card), object : ChangeCreadentialsListener {
                    override fun selectfrist() {
                        tv_credentials_type.text = getString(R.string.passport)
                    }

                    override fun selectSecond() {
                        tv_credentials_type.text = getString(R.string.id_card)
                    }
                }).show()
        }
        cv_front.setOnClickListener { choosePhoto(REQUEST_FRONT) }
        cv_back.setOnClickListener { choosePhoto(REQUEST_BACK) }
    }

    private fun choosePhoto(requestCode: Int) {
        CameraControlDialogFragment().apply {
            setCameraControlListener(object : CameraControlDialogFragment.CameraControlListener {
                override fun chooseCamera() {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode)
                }

                override fun chooseAlbum() {
                    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode)
                }
            })
        }.show(supportFragmentManager, "camera")
    }

    companion object {
        const val REQUEST_FRONT = 1
        const val REQUEST_BACK = 2
    }
}
