/*
 * Binds each OTCPopBean to an item_otc_pop row, with the title as text and the icon as a drawable
 * resource id.
 */
package com.selvolio.chainup.otc.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.otc.bean.OTCPopBean

/**
 * Rows of the OTC hall's quick menu: icon and title.
 */
class OTCPopAdapter(data: ArrayList<OTCPopBean>) :
    BaseQuickAdapter<OTCPopBean, BaseViewHolder>(R.layout.item_otc_pop, data) {
    override fun convert(helper: BaseViewHolder?, item: OTCPopBean?) {
        helper?.setText(R.id.tv_pop_title, item?.title)
        // A null bean or icon passes 0, which leaves the ImageView without a drawable.
        helper?.getView<ImageView>(R.id.iv_pop_icon)?.setImageResource(item?.icon ?: 0)
    }
}
