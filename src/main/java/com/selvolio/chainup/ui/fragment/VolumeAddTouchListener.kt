/*
 * Drives the quantity plus button. On press it checks login, adds the fragment's volumeUnit to the
 * quantity once and writes it into the quantity field. It then starts VolumeAddRunnable to repeat
 * the step while held. Release or cancel clears the shared fragment flags, ending that loop.
 */
package com.selvolio.chainup.ui.fragment

import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.util.BigDecimalUtils

internal class VolumeAddTouchListener constructor(val fragment: TransactionFragment) :
    View.OnTouchListener {
    // The last press's repeat thread; a new press while it still runs lets it go on instead of
    // starting a second one beside it.
    private var repeatThread: Thread? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // These are set on every event, moves included; only up or cancel clears them.
        fragment.isVolumeLongClick = true
        fragment.isStartVolPlusClick = true
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!LoginManager.checkLogin(fragment, true)) {
                return false
            }
            val unit = fragment.volumeUnit
            Log.d(fragment.TAG, "=====unit:=====$unit")
            // An empty unit leaves the quantity untouched and starts no thread.
            if (TextUtils.isEmpty(unit)) return false

            fragment.inputQuantity = try {
                BigDecimalUtils.add(fragment.inputQuantity, unit).toPlainString()
            } catch (e: NumberFormatException) {
                ""
            }
            Log.d(fragment.TAG, "===inputQuantity:===${fragment.inputQuantity}")
            // The first step is applied here on the UI thread, so a tap alone adds one unit.
            fragment.view!!.findViewById<EditText>(R.id.et_quantity)
                .setText(fragment.inputQuantity)
            if (repeatThread?.isAlive != true) {
                repeatThread = Thread(VolumeAddRunnable(this, unit)).apply { start() }
            }

        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            fragment.isVolumeLongClick = false
            fragment.isStartVolPlusClick = false
        }
        return true
    }
}
