/*
 * Holds API endpoint strings, shared through one companion instance. Direction is a full Google
 * Directions URL. The rest are bare names with no host, each ending in "?" so query parameters can
 * follow. Some names differ from their paths, e.g. save_promocode is "have_promo?".
 */
package com.telteza.transporter.data.local.data.remote.api

// Urls -------------------------------------------------------------------------------------------
class UrlAPIs {
    companion object {
        val instance = UrlAPIs()
    }

    val Direction = "https://maps.googleapis.com/maps/api/directions/json?"
    /**
     * These two entries are only "?", with no path name.
     */
    val fireBaseUpdateToken = "?"
    val logout = "?"

    val refreshToken = "refresh_token?"
    val user_registration = "user_registration?"
    val do_login = "do_login?"
    val save_fcmtoken = "save_fcmtoken?"
    val getLocations = "get_locations?"
    val add_location = "add_location?"
    val get_pattern = "get_pattern?"
    val save_promocode = "have_promo?"
    val request_booking = "request_booking?"
    val canceled_booking = "canceled_booking?"
    val get_booking_info = "get_booking_info?"
    val calculate_Suggest_price = "calculate_Suggest_price?"
    val user_order_history = "user_order_history?"
    val customer_rate_driver = "customer_rate_driver?"
    val uploadAvatar = "upload_avatar?"
    val update_profile = "edit_user?"
    val user_details = "user_details?"
    val amount_due_cash = "amount_due_cash?"
    val user_status = "user_status?"
}
