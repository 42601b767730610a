/*
 * Holds a marker's time and location text, each defaulting to an empty string.
 */
package com.telteza.transporter.helper.map

class MarkerContentInfo (val time: String ="", val locations: String = "")
