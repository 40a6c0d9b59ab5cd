/*
 * Holds one weather alert as Gson reads it from JSON. Each property is bound to its JSON key
 * through @SerializedName. The class is a plain carrier with no logic of its own.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so any key missing from the JSON leaves its
 * property null. The effective, expire and issued times stay raw strings and are not parsed.
 * Because responses is typed List<Any>, Gson fills it with its own generic maps, strings and
 * numbers.
 */
data class Alerts(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("areaName")
    val areaName: String? = null,
    @SerializedName("attributionURL")
    val attributionURL: String? = null,
    @SerializedName("countryCode")
    val countryCode: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("effectiveTime")
    val effectiveTime: String? = null,
    @SerializedName("expireTime")
    val expireTime: String? = null,
    @SerializedName("issuedTime")
    val issuedTime: String? = null,
    @SerializedName("detailsUrl")
    val detailsUrl: String? = null,
    @SerializedName("phenomenon")
    val phenomenon: String? = null,
    @SerializedName("precedence")
    val precedence: Int? = null,
    @SerializedName("severity")
    val severity: String? = null,
    @SerializedName("source")
    val source: String? = null,
    @SerializedName("eventSource")
    val eventSource: String? = null,
    @SerializedName("urgency")
    val urgency: String? = null,
    @SerializedName("certainty")
    val certainty: String? = null,
    @SerializedName("importance")
    val importance: String? = null,
    @SerializedName("responses")
    val responses: List<Any>? = null
)
