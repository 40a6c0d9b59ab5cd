/*
 * Holds one Gson-parsed photo set: its identity, owner, title, InspirePhoto list and paging
 * counts. Every parameter has a default, so keys missing from the JSON leave null, or an empty
 * photo list.
 */
package com.pa.weatherapps.inspire

import com.google.gson.annotations.SerializedName

data class Photoset(
        @SerializedName("id") var id: String? = null,
        @SerializedName("primary") var primary: String? = null,
        @SerializedName("owner") var owner: String? = null,
        @SerializedName("ownername") var ownername: String? = null,
        @SerializedName("photo") var photo: ArrayList<InspirePhoto> = arrayListOf(),
        @SerializedName("page") var page: Int? = null,
        @SerializedName("per_page") var perPage: Int? = null,
        @SerializedName("perpage") var perpage: Int? = null,
        @SerializedName("pages") var pages: Int? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("sorting_option_id") var sortingOptionId: String? = null,
        @SerializedName("total") var total: Int? = null,
)
