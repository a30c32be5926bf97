/*
 * Copies the deposit address on click. It checks the second entry of the symbolAndAddress list,
 * then shows a failure or success snack bar in the activity's v_container, reaching the activity
 * through the observer.
 */
package com.selvolio.chainup.ui.newi

import android.support.design.widget.CoordinatorLayout
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils

/**
 * 复制充币地址操作
 */
internal class ChargeAddressCopyListener(private val observer: ChargeAddressObserver, private val symbolAndAddress:List<*>) : View.OnClickListener {

    override fun onClick(view: View) {
        // symbolAndAddress must hold at least two entries, and an empty or null entry at index 1
        // means there is nothing to copy.
        if (TextUtils.isEmpty(symbolAndAddress[1] as CharSequence?)) {
            ViewUtils.showSnackBar(observer.activity.findViewById<CoordinatorLayout>(R.id.v_container), observer.activity.getString(R.string.copy_failed), false)
        } else {
            // Copies the text shown in tv_address, not symbolAndAddress[1] itself.
            Utils.copyString(observer.activity.findViewById<TextView>(R.id.tv_address))
            ViewUtils.showSnackBar(observer.activity.findViewById<CoordinatorLayout>(R.id.v_container), observer.activity.getString(R.string.copy_success), true)
        }
    }

}
