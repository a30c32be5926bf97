package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent

/**
 * The login screen these flows return to is NewLoginActivity; it is opened by name because it is
 * built together with the main screen (its reStart names NewMainActivity).
 */
object LoginActivity {
    fun enter2(context: Context) {
        context.startActivity(Intent().setClassName(context, "com.selvolio.chainup.ui.newi.NewLoginActivity"))
    }
}
