package com.selvolio.chainup.bean.newhomepage

/**
 * The home screen's content: which ranking tabs are open ("1"), notices, banners and service
 * entries. nativeUrl = "<route>[?<argument>]"; an entry with an httpUrl opens that page instead.
 */
data class HomepageIndexBean(
    val risingListIsOpen: String = "",
    val fallingListIsOpen: String = "",
    val dealListIsOpen: String = "",
    val noticeInfoList: ArrayList<NoticeInfo>? = null,
    val cmsAppAdvertList: ArrayList<CmsAdvertList>? = null,
    val cmsAppDataList: ArrayList<CmsAppData>? = null
) {
    data class NoticeInfo(val id: Int = 0, val title: String = "")

    data class CmsAdvertList(
        val id: Int = 0,
        val title: String = "",
        val imageUrl: String = "",
        val httpUrl: String = "",
        val nativeUrl: String = "",
        val sort: Int = 0,
        val lang: String = ""
    )

    data class CmsAppData(
        val imageUrl: String? = null,
        val title: String? = null,
        val subhead: String? = null,
        val httpUrl: String = "",
        val nativeUrl: String = "",
        val sort: Int = 0
    ) : java.io.Serializable
}
