package com.selvolio.chainup.ui.newi

/** Registration starts on the phone-number screen (it links to the e-mail one). */
typealias NewRegisterActivity = com.selvolio.chainup.ui.newi.revision.RegisterActivity
