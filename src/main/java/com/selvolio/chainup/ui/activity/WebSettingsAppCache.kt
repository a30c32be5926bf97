package com.selvolio.chainup.ui.activity

import android.webkit.WebSettings

/** WebView's application cache was removed from the platform (API 33); switching it off is all that is left. */
internal fun WebSettings.setAppCacheEnabled(enabled: Boolean) {
}
