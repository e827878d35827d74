package com.github.bean.app

/** What server identification answers: sub_code 0 and the link's parameters, each with its getter. */
data class WebDeeplinkBean(
    val sub_code: Int = 0,
    val book: String? = null,
    val cookie_id: String? = null,
    val pixel_id: String? = null,
    val utm_ad_id: String? = null,
    val utm_adset_id: String? = null,
    val utm_campaign_id: String? = null
)
