/*
 * Checks the feedback form on submit: blank text keeps the page open with a prompt, and any other
 * text shows thanks and closes the page.
 */
package com.selvolio.chainup.ui.activity

import android.os.Bundle
import android.text.TextUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.util.ToastUtils
import kotlinx.android.synthetic.main.activity_feedback.*

/** Feedback form of the settings screen. */
class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setTitle(getString(R.string.feedback))
        btn_submit.setOnClickListener {
            // The text is trimmed first, so "   " counts as empty.
            if (TextUtils.isEmpty(et_feedback.text.toString().trim())) {
                ToastUtils.showToast(getString(R.string.enter_feedback))
                return@setOnClickListener
            }
            ToastUtils.showToast(getString(R.string.feedback_thanks))
            finish()
        }
    }
}
