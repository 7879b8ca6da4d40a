package com.selvavex.web

/** The server's ad-mob/app answer; the statuses are numbers sent as text. */
data class AdPrefsGsonModel(
    val app_id: String? = null,
    val banner_ad_id: String? = null,
    val banner_status: String? = null,
    val inertial_ads_id: String? = null,
    val inertial_status: String? = null,
    val id: String? = null
)
