/*
 * Models a JSON response as nested Moshi-mapped data classes. The top level holds a success flag,
 * a Data payload listing chefs with their cuisine entries, and an AppUpdate block of version and
 * store-message fields. Every property is a nullable var, so any field can be absent or null and
 * can be reassigned after parsing.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.squareup.moshi.Json

data class ChefzModelResponse(
    @Json(name = "data") var data: Data?,
    @Json(name = "appUpdate") var appUpdate: AppUpdate?,
    @Json(name = "success") var success: Boolean?
) {

    /**
     * offset is a Boolean here, not a number. chefs may be null as well as empty, so callers must
     * handle both cases.
     */
    data class Data(
        @Json(name = "chefs") var chefs: List<Chef>?,
        @Json(name = "offset") var offset: Boolean?
    ) {

        /**
         * avgReview and reviewCount arrive as strings, so numeric use needs parsing. city is typed
         * Any?, so Moshi keeps whatever raw JSON value arrives, such as a map, a string or null.
         */
        data class Chef(
            @Json(name = "avgReview") var avgReview: String?,
            @Json(name = "city") var city: Any?,
            @Json(name = "coverPicture") var coverPicture: String?,
            @Json(name = "cuisine") var cuisine: List<Cuisine>?,
            @Json(name = "id") var id: Int?,
            @Json(name = "isFavorite") var isFavorite: Boolean?,
            @Json(name = "name") var name: String?,
            @Json(name = "profilePicture") var profilePicture: String?,
            @Json(name = "reviewCount") var reviewCount: String?
        ) {

            /**
             * isSequenceManuallyAdded is typed Int, not Boolean, so any truth test on it has to
             * compare numbers.
             */
            data class Cuisine(
                @Json(name = "chefId") var chefId: Int?,
                @Json(name = "cuisineId") var cuisineId: Int?,
                @Json(name = "id") var id: Int?,
                @Json(name = "isSequenceManuallyAdded") var isSequenceManuallyAdded: Int?,
                @Json(name = "sequence") var sequence: Int?
            )
        }
    }

    /**
     * androidChefPlayStore and appVersion are Any? and keep their raw JSON shape, while the other
     * version fields are Ints that can be compared directly.
     */
    data class AppUpdate(
        @Json(name = "androidChefPlayStore") var androidChefPlayStore: Any?,
        @Json(name = "androidChefVersion") var androidChefVersion: Int?,
        @Json(name = "appVersion") var appVersion: Any?,
        @Json(name = "appVersionAndroid") var appVersionAndroid: Int?,
        @Json(name = "appVersionIOS") var appVersionIOS: Int?,
        @Json(name = "appleStore") var appleStore: String?,
        @Json(name = "messageAr") var messageAr: String?,
        @Json(name = "messageEn") var messageEn: String?,
        @Json(name = "updateAndroidMessage") var updateAndroidMessage: String?
    )
}
