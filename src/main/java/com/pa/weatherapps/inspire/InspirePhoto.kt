/*
 * Gson model of one photo record. Every field is nullable and defaults to null, except
 * description, which defaults to an empty Description. Because every parameter has a default,
 * Kotlin generates a no-argument constructor, which Gson uses, so absent keys keep these defaults.
 */
package com.pa.weatherapps.inspire

import com.google.gson.annotations.SerializedName

data class InspirePhoto(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("secret")
    val secret: String? = null,
    @SerializedName("server")
    val server: String? = null,
    @SerializedName("farm")
    val farm: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("isprimary")
    val isprimary: String? = null,
    @SerializedName("ispublic")
    val ispublic: Int? = null,
    @SerializedName("isfriend")
    val isfriend: Int? = null,
    @SerializedName("isfamily")
    val isfamily: Int? = null,
    @SerializedName("description")
    val description: Description? = Description(),
    @SerializedName("url_l")
    val urlL: String? = null,
    @SerializedName("height_l")
    val heightL: Int? = null,
    @SerializedName("width_l")
    val widthL: Int? = null,
    @SerializedName("url_m")
    val urlM: String? = null,
    @SerializedName("height_m")
    val heightM: Int? = null,
    @SerializedName("width_m")
    val widthM: Int? = null
)
