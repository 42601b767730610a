/*
 * Mutable holder for a single order id string, with the same shape as DetailsInvoice.
 */
package com.telteza.transporter.data.local.data.FcmModel

class DetailsRating(
    var orderid: String = ""
)
