/*
 * Shows a picker dialog with camera, album and cancel options. Each choice first calls the
 * listener set through setCameraControlListener, if there is one, and then closes the dialog.
 * Cancel only closes it. The listener should be set before the user can tap, because the click
 * handlers read the field at tap time.
 */
package com.selvolio.chainup.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selvolio.chainup.R

class CameraControlDialogFragment : DialogFragment() {

    /**
     * Nullable, so the dialog still works with no listener; taps then only dismiss it.
     */
    var mListener: CameraControlListener?=null

    fun setCameraControlListener(listener: CameraControlListener) {
        this.mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        val dialogView = inflater.inflate(R.layout.dialog_camera_control, null)

        val cancelView=dialogView!!.findViewById<TextView>(R.id.tv_cancel)
        cancelView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }
        })

        val takePhotoView=dialogView.findViewById<TextView>(R.id.tv_camera)
        takePhotoView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The choice is reported before dismiss() is called.
                if(mListener!=null)
                    mListener!!.chooseCamera()

                dismiss()
            }
        })

        val galleryView=dialogView.findViewById<TextView>(R.id.tv_album)
        galleryView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(mListener!=null)
                    mListener!!.chooseAlbum()
                dismiss()
            }
        })
        return dialogView
    }

    /**
     * The host implements this to learn which image source the user picked.
     */
    interface CameraControlListener {
        fun chooseAlbum()
        fun chooseCamera()
    }
}
