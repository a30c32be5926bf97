package com.selvolio.chainup.ui.newi.revision

/** The login screen these flows return to is NewLoginActivity. */
typealias LoginActivity = com.selvolio.chainup.ui.newi.NewLoginActivity
