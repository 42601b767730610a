/*
 * Declares an empty serializable class with no fields or behaviour.
 */
package com.telteza.transporter.data.local.data.RiderModel

import java.io.Serializable

class Promo : Serializable {
}
