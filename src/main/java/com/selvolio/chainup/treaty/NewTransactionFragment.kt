package com.selvolio.chainup.treaty

/** The trade form of this package is the one of ui.fragment under another name. */
typealias NewTransactionFragment = com.selvolio.chainup.ui.fragment.TransactionFragment
