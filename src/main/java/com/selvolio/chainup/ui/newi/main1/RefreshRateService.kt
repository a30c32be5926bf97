package com.selvolio.chainup.ui.newi.main1

import com.selvolio.chainup.manager.RatesService

/** The main screen's rate refresh: the same work as RatesService, under the name NewMainActivity starts. */
class RefreshRateService : RatesService()
