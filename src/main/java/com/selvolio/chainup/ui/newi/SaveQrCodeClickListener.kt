/*
 * Writes InviteLinkActivity's QR bitmap into the device's image store, titled invite_qr_code with
 * the invite URL as its description, and reports the outcome in a snackbar.
 */
package com.selvolio.chainup.ui.newi

import android.provider.MediaStore
import android.support.design.widget.CoordinatorLayout
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.util.ViewUtils

/** Saves the invite QR code of InviteLinkActivity to the gallery. */
class SaveQrCodeClickListener(val activity: InviteLinkActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Until the activity has a bitmap, a tap does nothing.
        val bitmap = activity.bitmap ?: return
        val saved = MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, "invite_qr_code", activity.inviteUrl)
        // insertImage returns the new image's URI string, or null on failure. That result picks
        // both the message and the snackbar's success style.
        ViewUtils.showSnackBar(activity.findViewById<CoordinatorLayout>(R.id.v_container),
            activity.getString(if (saved != null) R.string.qr_code_saved else R.string.qr_code_not_saved), saved != null)
    }
}
