/*
 * Room database whose only table is locations; Room generates the implementation behind the
 * locationDao accessor.
 */
package com.telteza.transporter.data.local.data.roomLocation

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [LocationSaved::class],
    version = 1
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao
}
