/*
 * A Runnable for a failed page load: it hides the loading progress bar in the web client's
 * activity and shows a network-error toast.
 */
package com.selvolio.chainup.ui.newi

import android.widget.ProgressBar

import com.selvolio.chainup.R
import com.selvolio.chainup.util.ToastUtils

class ItemDetailReceivedErrorRunnable(private val webClient: ItemDetailWebViewClient) : Runnable {

    override fun run() {
        webClient.activity.findViewById<ProgressBar>(R.id.activity_new_video_loading_image).visibility = ProgressBar.GONE
        ToastUtils.showToast("网络异常")


    }


}
