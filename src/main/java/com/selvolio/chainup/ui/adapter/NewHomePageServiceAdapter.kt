/*
 * Binds home-page service entries: each row loads the item's image URL into the icon through
 * GlideUtils and shows the item's title and subhead as two text lines.
 */
package com.selvolio.chainup.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.util.GlideUtils

open class NewHomePageServiceAdapter : BaseQuickAdapter<HomepageIndexBean.CmsAppData, BaseViewHolder> {
    constructor(data: ArrayList<HomepageIndexBean.CmsAppData>) : super(R.layout.item_new_homepage_service_dapter, data)

    /**
     * A null item is not skipped; its null URL and texts are passed on to GlideUtils and setText.
     */
    override fun convert(helper: BaseViewHolder?, item: HomepageIndexBean.CmsAppData?) {
        //设置图片
        GlideUtils.loadImage4HomepageService(mContext,item?.imageUrl,helper?.getView<ImageView>(R.id.iv_service_4_network))
        helper?.setText(R.id.tv_service_title,item?.title)
        helper?.setText(R.id.tv_service_content,item?.subhead)
    }
}
