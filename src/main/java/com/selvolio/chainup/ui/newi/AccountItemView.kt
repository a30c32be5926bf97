package com.selvolio.chainup.ui.newi

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A menu row of the account tab: its title (android:text); the screen sets the click listener. */
class AccountItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        addView(TextView(context).apply { text = a.getText(0); setPadding(24, 24, 24, 24) },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        a.recycle()
    }
}
