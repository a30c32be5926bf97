package com.selvolio.chainup.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R

/**
 * A notice with one button that closes it (the old account page's withdraw and address entries).
 */
class RemindDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_remind, container, false)
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener { dismiss() }
        return view
    }
}
