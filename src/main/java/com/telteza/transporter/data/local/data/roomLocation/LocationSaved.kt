/*
 * Room entity for one saved place in the locations table, with nullable text fields and Double
 * coordinates. It is Serializable so a whole row can be passed in a Bundle or Intent extra.
 */
package com.telteza.transporter.data.local.data.roomLocation

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "locations")
data class LocationSaved(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "place_id")
    val placeId: Int,

    @ColumnInfo(name = "name")
    val name: String?,

    @ColumnInfo(name = "area")
    val area: String?,

    @ColumnInfo(name = "address")
    val address: String?,

    @ColumnInfo(name = "lat")
    val lat: Double?,

    @ColumnInfo(name = "lng")
    val lng: Double?

) : Serializable
