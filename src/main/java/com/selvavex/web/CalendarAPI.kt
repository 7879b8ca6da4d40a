/*
 * Retrofit endpoints: one GET returns events looked up by alias, another returns ad settings by
 * id.
 */
package com.selvavex.web

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CalendarAPI {
    @GET("events/gba")
    fun sendEventsRequest(@Query("alias") alias: String?): Call<List<EventGsonModel>?>

    @GET("ad-mob/app")
    fun sendAdMobRequest(@Query("id") id: String?): Call<AdPrefsGsonModel?>
}
