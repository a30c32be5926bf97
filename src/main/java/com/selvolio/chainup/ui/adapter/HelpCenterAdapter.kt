/*
 * Binds each HelpCenterBean to an item_help_center row that shows only its title.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.HelpCenterBean

class HelpCenterAdapter(data: List<HelpCenterBean>?) :
        BaseQuickAdapter<HelpCenterBean, BaseViewHolder>(
                R.layout.item_help_center,
                data
        ) {

    override fun convert(helper: BaseViewHolder?, item: HelpCenterBean?) {
        // helper is forced non-null, so a null holder throws; a null item leaves the title empty.
        helper!!.setText(R.id.tv_title, item?.title)

    }
}
