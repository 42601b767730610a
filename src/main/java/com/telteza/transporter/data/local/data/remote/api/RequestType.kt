/*
 * Labels which request a ResponseCallbacks answer belongs to.
 */
package com.telteza.transporter.data.local.data.remote.api

enum class RequestType {
    CHECK_PHONE,
    LOGIN,
}
