/*
 * Describes a trip price calculation response as Gson reads it from JSON. Each property is bound
 * to the key in its @SerializedName, so Kotlin names can differ from the wire names. Every price,
 * distance, time, tax and id arrives as a String, so callers parse any number they need. The promo
 * object nests its own status, message and a Data record with the code's details.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the first key character for character, slashes included. Renaming the property
 * leaves parsing unchanged, while editing the annotation string changes which key is read.
 */
data class CalculatePriceResponse(
    @SerializedName("/Booking_services/calculate_Suggest_price")
    val bookingServicescalculateSuggestPrice: String,
    @SerializedName("calculated_km")
    val calculatedKm: String,
    @SerializedName("calculated_time")
    val calculatedTime: String,
    @SerializedName("ci_session")
    val ciSession: String,
    @SerializedName("cust_id")
    val custId: String,
    @SerializedName("diff_to_min_price")
    val diffToMinPrice: String,
    @SerializedName("discount")
    val discount: String,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("pattern_id")
    val patternId: String,
    @SerializedName("promo")
    val promo: Promo,
    @SerializedName("promo_id")
    val promoId: String,
    @SerializedName("promo_Type")
    val promoType: String,
    @SerializedName("promocode")
    val promocode: String,
    @SerializedName("tax")
    val tax: String,
    @SerializedName("trip_price_base")
    val tripPriceBase: String,
    @SerializedName("trip_price_end_afterfix")
    val tripPriceEndAfterfix: String,
    @SerializedName("trip_price_end_with_discount")
    val tripPriceEndWithDiscount: String,
    @SerializedName("trip_price_end_with_tax")
    val tripPriceEndWithTax: String,
    @SerializedName("trip_price_final")
    val tripPriceFinal: String
) {
    /**
     * Holds the promo lookup result, with its own status and message beside data. These are kept
     * apart from the outer promoId, promoType and promocode strings.
     */
    data class Promo(
        @SerializedName("data")
        val `data`: Data,
        @SerializedName("message")
        val message: String,
        @SerializedName("status")
        val status: String
    ) {

        /**
         * Start and expiration dates stay raw strings, since nothing here parses them as dates.
         */
        data class Data(
            @SerializedName("code")
            val code: String,
            @SerializedName("expiration_date")
            val expirationDate: String,
            @SerializedName("id")
            val id: String,
            @SerializedName("off")
            val off: String,
            @SerializedName("promo_type")
            val promoType: String,
            @SerializedName("promo_usage")
            val promoUsage: String,
            @SerializedName("start_date")
            val startDate: String,
            @SerializedName("status")
            val status: String,
            @SerializedName("type")
            val type: String
        )
    }
}
