package com.selvavex.web

/** One holiday from the server's events/gba answer; dates as "yyyy-MM-dd". */
data class EventGsonModel(
    val id: Long? = null,
    val title: String? = null,
    val start_date: String? = null,
    val end_date: String? = null
)
