package com.selvolio.chainup.ui.fragment

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.util.BigDecimalUtils
import java.math.BigDecimal

internal class VolumeSubTouchListener constructor(val fragment: TransactionFragment) :
    View.OnTouchListener {
    // The last press's repeat thread; a new press while it still runs lets it go on instead of
    // starting a second one beside it.
    private var repeatThread: Thread? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Set on every event, so the repeat only stops on UP or CANCEL.
        fragment.isVolumeLongClick = true
        fragment.isStartVolSubClick = true
        if (event.action == MotionEvent.ACTION_DOWN) {

            if (!LoginManager.checkLogin(fragment, true)) {
                return false
            }

            val unit = fragment.volumeUnit
            // An empty volumeUnit cannot be subtracted, so the gesture is declined.
            if (TextUtils.isEmpty(unit)) return false
            // A quantity that is no number (empty, or just ".") counts as zero, as in the runnable.
            if ((fragment.inputQuantity.toBigDecimalOrNull() ?: BigDecimal.ZERO).toFloat() > 0) {
                fragment.inputQuantity = BigDecimalUtils.sub(fragment.inputQuantity, unit).toPlainString()
                fragment.view!!.findViewById<EditText>(R.id.et_quantity)
                    .setText(fragment.inputQuantity)
                // No thread starts when the quantity is already zero or less; the field is just
                // cleared.
                if (repeatThread?.isAlive != true) {
                    repeatThread = Thread(VolumeSubRunnable(this, unit)).apply { start() }
                }
            } else {
                fragment.view!!.findViewById<EditText>(R.id.et_quantity).setText("")
            }


        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            fragment.isVolumeLongClick = false
            fragment.isStartVolSubClick = false
        }
        return true
    }
}
