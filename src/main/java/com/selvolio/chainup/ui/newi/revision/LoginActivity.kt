package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import com.selvolio.chainup.ui.newi.NewLoginActivity

/** The login screen these flows return to is NewLoginActivity. */
object LoginActivity {
    fun enter2(context: Context) {
        context.startActivity(Intent(context, NewLoginActivity::class.java))
    }
}
