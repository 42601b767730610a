package com.telteza.transporter.data.local.data.remote.model

/**
 * The service areas: each location starts with its city name ("City,...").
 */
class PatternResponse {
    var data: List<Data?>? = null

    class Data {
        var id: String? = null
        var location: String? = null
    }
}
