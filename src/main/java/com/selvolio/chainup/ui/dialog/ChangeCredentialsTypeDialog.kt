/*
 * Shows a bottom sheet with a title, two labelled choices and a cancel button. The texts and
 * listener come through the constructor. onCreate sets the content view before the window, text
 * and click setup, because the findViewById calls need the inflated layout. Picking either choice
 * calls selectfrist or selectSecond and then cancels the dialog.
 */
package com.selvolio.chainup.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.selvolio.chainup.R

class ChangeCredentialsTypeDialog: Dialog {
    val myContext: Context?
    var listener:ChangeCreadentialsListener
    var themeResId: Int
    var titleText: String
    var fristText: String
    var secondText: String
    /**
     * themeResId is passed to Dialog for styling and is also kept in a field.
     */
    constructor(myContext: Context?,themeResId:Int,titleText:String,fristText:String,secondText:String,listener: ChangeCreadentialsListener): super(myContext,themeResId) {
        this.myContext = myContext
        this.themeResId = themeResId
        this.titleText = titleText
        this.fristText = fristText
        this.secondText = secondText
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_credentials_type)
        initWindow()
        initView()
        setOnClickListenre()
    }

    //弹窗展示位置控制
    fun initWindow() {
        // The window exists only after setContentView, which is why onCreate calls this method
        // after it.
        val win = window
        val winl = win!!.attributes
        if (winl != null) {
            win.setWindowAnimations(R.style.BottomDialogAnim)
            win.setGravity(Gravity.BOTTOM)
            // Full screen width, with the height sized to the content, so the dialog sits as a
            // strip along the bottom edge.
            winl.width = ViewGroup.LayoutParams.MATCH_PARENT
            winl.height = ViewGroup.LayoutParams.WRAP_CONTENT
            win.attributes = winl
        }
    }

    fun initView() {
        // The view ids say passport and id card, but the shown text always comes from the
        // constructor arguments.
        findViewById<TextView>(R.id.dialog_change_type_text).setText(titleText)
        findViewById<TextView>(R.id.dialog_change_passport_text).setText(fristText)
        findViewById<TextView>(R.id.dialog_change_id_card_text).setText(secondText)

    }

    fun setOnClickListenre() {
        findViewById<TextView>(R.id.dialog_change_passport_text).setOnClickListener {
            listener?.apply {
                this.selectfrist()
            }
            // cancel() also fires any OnCancelListener before dismissing.
            this.cancel()
        }
        findViewById<TextView>(R.id.dialog_change_id_card_text).setOnClickListener {
            listener?.apply {
                this.selectSecond()
            }
            this.cancel()
        }
        // Closes the dialog without calling either listener method.
        findViewById<Button>(R.id.dialog_change_cancel_btn).setOnClickListener {
            this.cancel()
        }
    }
}
