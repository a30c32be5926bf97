/*
 * Binds each AboutUSBean to an item_about_us row, writing its title and content into tv_title and
 * tv_content; a null item or a null field shows an empty string.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AboutUSBean

class AbountAdapter(data: List<AboutUSBean>?) :
        BaseQuickAdapter<AboutUSBean, BaseViewHolder>(
                R.layout.item_about_us,
                data
        ) {

    override fun convert(helper: BaseViewHolder?, item: AboutUSBean?) {
        helper?.setText(R.id.tv_title, item?.title ?: "")
        helper?.setText(R.id.tv_content, item?.content ?: "")
    }
}
