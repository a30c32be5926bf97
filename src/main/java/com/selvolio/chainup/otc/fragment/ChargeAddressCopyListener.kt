/*
 * Copies the deposit address shown in the recharge layout when clicked, and reports the result
 * with a snackbar in that layout's v_container.
 */
package com.selvolio.chainup.otc.fragment

import android.text.TextUtils
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_otcrecharge.*

internal class ChargeAddressCopyListener(private val parent: ChargeAddressObserver,
                                         private val split: List<String>) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The second entry of split decides the outcome: if it is empty, nothing is copied and
        // only the failure message appears.
        if (TextUtils.isEmpty(split[1])) {
            ViewUtils.showSnackBar(parent.fragment.v_container, parent.fragment.getString(R.string.copy_failed), false)
        } else {
            Utils.copyString(parent.fragment.tv_address)
            ViewUtils.showSnackBar(parent.fragment.v_container, parent.fragment.getString(R.string.copy_success), true)
        }
    }

}
