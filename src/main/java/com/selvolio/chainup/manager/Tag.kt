package com.selvolio.chainup.manager

/** Log tag of the manager package. */
const val TAG = "manager"
