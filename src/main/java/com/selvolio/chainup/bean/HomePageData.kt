/*
 * Bundles what the old home screen shows: banners, a notice, news and symbols. Banners, the notice
 * and news each carry an httpUrl, while symbols carry a key, and every field defaults to empty.
 */
package com.selvolio.chainup.bean

/** The old home screen's data (getHomePageData). */
data class HomePageData(
    val imgPath: String = "",
    val cmsAdvertList: List<Banner> = arrayListOf(),
    val noticeInfo: Notice = Notice(),
    val newsList: List<News> = arrayListOf(),
    val symbolList: List<HomeSymbol> = arrayListOf()
) {
    data class Banner(val imageUrl: String = "", val httpUrl: String = "", val title: String = "")
    data class Notice(val title: String = "", val httpUrl: String = "")
    data class News(val indexImgUrl: String = "", val title: String = "", val author: String = "", val httpUrl: String = "")
    data class HomeSymbol(val name: String = "", val key: String = "")
}
