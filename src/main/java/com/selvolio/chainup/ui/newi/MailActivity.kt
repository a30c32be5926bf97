package com.selvolio.chainup.ui.newi

/** The in-app mail box is the message list. */
typealias MailActivity = com.selvolio.chainup.ui.activity.MessageActivity
