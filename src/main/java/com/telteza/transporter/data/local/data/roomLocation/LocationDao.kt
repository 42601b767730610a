/*
 * Room DAO for the locations table. No call here is suspend, so by default Room rejects them on
 * the main thread.
 */
package com.telteza.transporter.data.local.data.roomLocation

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LocationDao {
    @Query("SELECT * FROM locations")
    fun getAll(): List<LocationSaved>

    /**
     * Room expands the array into the IN list. An empty array matches no rows and returns an empty
     * list.
     */
    @Query("SELECT * FROM locations WHERE place_id IN (:placeIdIds)")
    fun loadAllByIds(placeIdIds: IntArray): List<LocationSaved>

    /**
     * Room's default conflict strategy aborts when a key is already taken.
     */
    @Insert
    fun insert(vararg locations: LocationSaved)

    /**
     * Matches the row by its place_id primary key only.
     */
    @Delete
    fun delete(location: LocationSaved)

    @Query("DELETE FROM locations")
    fun clearAll()
}
