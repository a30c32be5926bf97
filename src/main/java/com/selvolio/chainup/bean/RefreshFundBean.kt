package com.selvolio.chainup.bean

/** EventBus event: the funds screen should reload its balances. */
class RefreshFundBean
