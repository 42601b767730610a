/*
 * Moshi-parsed reply carrying two cuisine lists inside a data object, plus a success flag; every
 * level is nullable, so absent keys or null list entries parse without error.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.squareup.moshi.Json

data class CuisinesModelRespnse(
    @Json(name = "data")
    var data: Data?,
    @Json(name = "success")
    var success: Boolean?
) {
    data class Data(
        @Json(name = "allCuisines")
        var allCuisines: List<AllCuisine?>?,
        @Json(name = "homeCuisines")
        var homeCuisines: List<HomeCuisine?>?
    ) {
        data class HomeCuisine(
            @Json(name = "id")
            var id: Int?,
            @Json(name = "image")
            var image: String?,
            @Json(name = "isCuisine")
            var isCuisine: Boolean?,
            @Json(name = "name")
            var name: String?
        )

        /**
         * Same fields as HomeCuisine but a separate type, so each list keeps its own element
         * class.
         */
        data class AllCuisine(
            @Json(name = "id")
            var id: Int?,
            @Json(name = "image")
            var image: String?,
            @Json(name = "isCuisine")
            var isCuisine: Boolean?,
            @Json(name = "name")
            var name: String?
        )
    }
}
