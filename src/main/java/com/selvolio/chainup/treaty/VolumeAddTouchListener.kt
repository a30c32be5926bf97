/*
 * Handles touches on the quantity-plus button. On press it checks login, adds the volume unit once
 * to the owner's quantity and shows the result in the quantity field. It then starts a
 * VolumeAddRepeatRunnable that keeps adding while the button is held. Any touch sets the owner's
 * volume flags true, and release or cancel clears them, which ends the runnable's loop.
 */
package com.selvolio.chainup.treaty

import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.TAG
import com.selvolio.chainup.util.BigDecimalUtils

/**
 * 数量增加按钮的长按监听器
 */
class VolumeAddTouchListener(val owner : NewTransactionFragment) : View.OnTouchListener {
    // The last press's repeat thread; a new press while it still runs lets it go on instead of
    // starting a second one beside it.
    private var repeatThread: Thread? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        owner.isVolumeLongClick = true
        owner.isStartVolPlusClick = true
//        点击
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            if (!LoginManager.checkLogin(owner, true)) {
                return false
            }


            var unit : String
            // Unlike the price buttons, the step here is always the volume unit. An empty unit
            // ends the press with no change.
            unit =  owner.volumeUnit

            Log.d(TAG, "=====unit:=====$unit")

            if (TextUtils.isEmpty(unit)) {
                return false
            }
            try {
                // For example, 1.4 plus 0.1 gives 1.5, while an unparseable quantity such as "."
                // is emptied instead.
                owner.inputQuantity = BigDecimalUtils.add(owner.inputQuantity, unit!!).toPlainString()
            } catch (numberFormatException: NumberFormatException) {
                owner.inputQuantity = ""
            }

            Log.d(TAG, "===inputQuantity:===" + owner.inputQuantity)
            owner.view!!.findViewById<EditText>(R.id.et_quantity).setText(owner.inputQuantity)
            //                开启长按扫描线程
            if (repeatThread?.isAlive != true) {
                repeatThread = Thread(VolumeAddRepeatRunnable(this,unit)).apply { start() }
            }
            return true
        }
        if (event!!.action == MotionEvent.ACTION_UP || event!!.action == MotionEvent.ACTION_CANCEL) {
            //                还原初始状态
            owner.isVolumeLongClick= false
            owner.isStartVolPlusClick= false
        }
        return true    }
}
