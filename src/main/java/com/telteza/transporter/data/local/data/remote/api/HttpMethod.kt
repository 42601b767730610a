package com.telteza.transporter.data.local.data.remote.api

/**
 * list of HTTP Methods.
 */
enum class HttpMethod { GET, POST, DELETE, PUT }
