/*
 * Sorts page URLs by plain substring tests into which site they belong to, whether they are a live
 * console page, and whether they are on a business domain.
 */
package com.pelvanex

/**
 * 站点判定：控制台入口 URL、站点键和控制台/业务域判断。
 * siteKeyOf 返回 "buyin"/"eos"。
 */
object BuyinSites {
    // 两个站点的控制台入口 URL
    const val CONTROL_BUYIN = "https://buyin.jinritemai.com/dashboard/live/control"
    const val CONTROL_EOS = "https://eos.douyin.com/livesite/live/current"
    /**
     * Any URL without the second host, even a blank one, maps to "buyin".
     */
    fun siteKeyOf(url: String): String = if (url.contains("eos.douyin.com")) "eos" else "buyin"
    fun isConsole(url: String): Boolean {
        return url.contains("live/control") || url.contains("shop-live") || url.contains("content-tool/live") ||
            (url.contains("eos.douyin.com/livesite") && !url.contains("live/home"))
    }
    fun isBizDomain(url: String): Boolean =
        url.contains("jinritemai.com") || url.contains("eos.douyin.com")
}
