/*
 * Returns true for every touch, so the view's own onTouchEvent never runs.
 */
package com.selvolio.chainup.ui.activity

import android.view.MotionEvent
import android.view.View

class QuotesDetailTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

}
