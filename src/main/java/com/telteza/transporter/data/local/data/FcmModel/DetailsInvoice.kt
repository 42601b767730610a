/*
 * Mutable holder for a single order id string, which is empty if none is given.
 */
package com.telteza.transporter.data.local.data.FcmModel

class DetailsInvoice(
    var orderid: String = ""
)
