package com.selvolio.chainup.ui.newi

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Item clicks of FunctionServiceActivity's list: each tap runs FunctionServiceOnClickRunnable on the UI thread.
 */
internal class FunctionServiceSetOnClickListener(val activity: FunctionServiceActivity) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        activity.runOnUiThread(FunctionServiceOnClickRunnable(this, position))
    }
}
