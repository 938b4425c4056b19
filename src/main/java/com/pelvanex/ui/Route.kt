package com.pelvanex.ui

/** 界面路由：克隆 / 直播房间 / 直播中主持 / 文案。 */
sealed class Route {
    /**
     * Adding a subtype breaks every exhaustive when over Route until it handles the new case.
     */
    data object Clone : Route()
    data object Room : Route()
    data object OnAir : Route()
    data object Script : Route()
    data object Home : Route()    // 主页
    data object Card : Route()    // 名片
    data object Me : Route()      // 我的

    /** 实时直播。 */
    data object Live : Route()

    /** 鉴权：登录 / 注册 / 忘记密码。 */
    data object Login : Route()
    data object Register : Route()
    data object Forgot : Route()
}
