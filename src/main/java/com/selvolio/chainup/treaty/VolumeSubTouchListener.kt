package com.selvolio.chainup.treaty

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.util.BigDecimalUtils

import java.math.BigDecimal

/**
 * 数量减少按钮的长按监听器
 */
class VolumeSubTouchListener(val owner : NewTransactionFragment) : View.OnTouchListener {

    // The last press's repeat thread; a new press while it still runs lets it go on instead of
    // starting a second one beside it.
    private var repeatThread: Thread? = null

    /**
     * Flags are raised first so that release or cancel can end the loop.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        owner.isVolumeLongClick = true
        owner.isStartVolSubClick = true
//        点击
        if (event!!.action == MotionEvent.ACTION_DOWN) {

            if (!LoginManager.checkLogin(owner, true)) {
                return false
            }
            // Quantity always steps by volumeUnit, whatever the order or price type.
            var unit = owner.volumeUnit

            if (TextUtils.isEmpty(unit)) {
                return false
            }
            //                首先减一次
            // A quantity that is no number (empty, or just ".") counts as zero, as in the runnable.
            if ((owner.inputQuantity.toBigDecimalOrNull() ?: BigDecimal.ZERO).toFloat() > 0) {
                owner.inputQuantity = BigDecimalUtils.sub(owner.inputQuantity, unit).toPlainString()
                owner.view!!.findViewById<EditText>(R.id.et_quantity).setText(owner.inputQuantity)
            } else {
                owner.view!!.findViewById<EditText>(R.id.et_quantity).setText("")
                return true
            }

            //                开启长按扫描线程
            if (repeatThread?.isAlive != true) {
                repeatThread = Thread(VolumeSubRepeatRunnable(this,unit)).apply { start() }
            }
            return true
        }
        if (event!!.action == MotionEvent.ACTION_UP || event!!.action == MotionEvent.ACTION_CANCEL) {
//                还原初始状态
            owner.isVolumeLongClick = false
            owner.isStartVolSubClick = false
        }
        return true
    }



}
