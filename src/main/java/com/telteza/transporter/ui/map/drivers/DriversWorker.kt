/*
 * Finds drivers near a pickup point with a GeoFire radius query, keeps the available ones in
 * driverMapList and mirrors every add, move and removal to the delegate by list index. Each key
 * that enters the query gets an availability listener; a flagged driver is listed and then placed
 * by a one-shot read of its position. If the query settles with nothing listed, the radius grows
 * by one and a fresh query replaces the old one. startLoadDriversAt must run first, since it sets
 * pickupLocation, which the closest-driver methods measure from. Those methods report through the
 * delegate and then detach listeners through killFirebase.
 */
package com.telteza.transporter.ui.map.drivers

import android.util.Log
import com.telteza.transporter.data.local.data.RiderModel.DriverMap
import com.telteza.transporter.data.local.data.mapModel.DriverLocationTrackModel
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.extentions.toStringJson
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.maps.android.SphericalUtil
import timber.log.Timber

/**
 * geoFireDriver has to be set before a search starts, because loadAllAvailableDriver dereferences
 * it with !!; drivers is the node whose child per key answers the one-shot position reads.
 */
class DriversWorker(
    val common: Common,
    val geoFireDriver: GeoFire?=null ,
    var drivers: DatabaseReference

) {
    /**
     * Receives every map change and search result; with no delegate the list still changes but
     * nothing is drawn or reported.
     */
    var delegate: DriverTrackingListener? = null
    var pickupLocation: LatLng?=null
    var isDriverFound = false
    var nearestKeyDriver:String?=null
    /**
     * Current query radius handed to GeoFire, which measures it in kilometres.
     */
    var driverDistance = 1
    var limitRadius = 15
    var driversAvailible :DatabaseReference?=null
    var eventListenerDriverDbChange :ValueEventListener?=null
    var geoQueryLoadAllDriver : GeoQuery?=null
    /**
     * Positions in this list are the indexes passed to the delegate, so any removal shifts the
     * indexes of the later entries.
     */
    var driverMapList = ArrayList<DriverMap>()
    // The availability listener of each key inside the current query.
    var availableListeners = HashMap<String, ValueEventListener>()

    /**
     * Resets the radius to 1 and the limit to 15 before each search, so a new pickup never
     * inherits a radius widened for an earlier one.
     */
    fun startLoadDriversAt(location: LatLng) {
        driverDistance = 1
        limitRadius = 15
        pickupLocation = location
        // Stops the per-driver listeners of the previous search and drops its drivers with their
        // cars, so the new search starts from an empty list.
        hideAllVichle()
        // removeDriver takes the first match, which here is always index 0, so each pass shrinks
        // the list by one and the loop ends.
        while (driverMapList.isNotEmpty()) removeDriver(driverMapList[0].key)
        delegate?.startTrackingDrivers()
        loadAllAvailableDriver(LatLng(location.latitude, location.longitude))
    }

    private fun loadAllAvailableDriver(location: LatLng) {
        Timber.d("loadAllAvailableDriver")
        // Detaches the previous query and the availability listeners of its keys before a new one
        // replaces it, so its enter, exit, ready and availability events stop arriving.
        geoQueryLoadAllDriver?.removeAllListeners()
        for ((key, listener) in availableListeners)
            FirebaseDatabase.getInstance().getReference(common.user_driver_tbl).child(key).removeEventListener(listener)
        availableListeners.clear()
        // The query is centred on the pickup with the radius as it stands now; each widening pass
        // calls this method again with the larger value.
        val geoQueryDrivers = geoFireDriver!!.queryAtLocation(
            GeoLocation(
                location.latitude,
                location.longitude
            ), driverDistance.toDouble()
        )
        geoQueryLoadAllDriver = geoQueryDrivers
        // The query is ready before the availability reads of its keys answer: the radius is
        // widened only once it is ready and each key that entered before has had its first answer.
        val waiting = HashSet<String>()
        var ready = false
        // Local to one query, so the ready flag and waiting set of a replaced query cannot trigger
        // widening for the new one.
        fun decide() {
            if (ready && waiting.isEmpty()) isInRange(location)
        }
        geoQueryDrivers.addGeoQueryEventListener(object : GeoQueryEventListener {
            override fun onKeyEntered(key: String, location: GeoLocation) {
                Timber.d("Driver in zone "+driverMapList.count())
                // Every key entering the zone gets its own availability listener on the driver
                // table, kept until the key leaves or the query is replaced.
                val driverInformation = FirebaseDatabase.getInstance().getReference(common.user_driver_tbl)
                // Only keys seen before the query is ready are waited on; later arrivals are
                // listed or dropped but never start a widening.
                if (!ready) waiting.add(key)
                availableListeners[key] = driverInformation.child(key).addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        if (waiting.remove(key)) decide()
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        Timber.d("isDriverAvailble /" + dataSnapshot.toString())
                        // A missing or non-boolean flag makes the cast throw; the exception is
                        // swallowed, the driver is neither added nor removed, and the key still
                        // leaves the waiting set below.
                        try {
                            // only drivers flagged as available are shown on the map
                            if (dataSnapshot.child("avalible").value as Boolean){
                                addDriverToMap(key, location)
                            }else{
                                removeDriver(key)
                            }
                        } catch (e: Exception) {

                        }
                        // The first answer (or cancellation) for a key releases it, so a single
                        // slow driver record delays widening until it replies.
                        if (waiting.remove(key)) decide()
                    }

                })

            }

            // The availability listener is detached before the driver is dropped; otherwise a late
            // "available" answer would add a driver that is already outside the zone.
            override fun onKeyExited(key: String) {
                availableListeners.remove(key)?.let {
                    FirebaseDatabase.getInstance().getReference(common.user_driver_tbl).child(key).removeEventListener(it)
                }
                removeDriver(key)
                if (waiting.remove(key)) decide()
            }

            // Only drivers already in the list move; a moved key that is unavailable or not yet
            // listed is ignored by updateSingleDriver.
            override fun onKeyMoved(key: String, location: GeoLocation) {
                updateSingleDriver(key, LatLng(location.latitude, location.longitude))
            }

            override fun onGeoQueryReady() {
                ready = true
                decide()
            }

            override fun onGeoQueryError(error: DatabaseError) {

            }

        })
    }

    // widens the search radius step by step until a driver is found or the limit is reached
    internal fun isInRange(location: LatLng){
        // Runs once per query, when it is ready and its availability reads have answered, while
        // nothing is listed. The radius grows by one per pass, so a search starting at 1 can issue
        // queries of 1 up to 16 before stopping.
        if (driverMapList.count() ==0){
            if (driverDistance <= limitRadius){
                driverDistance++
                Log.d("driverDistance ", "" + driverDistance)
                // The delegate clears the drawn drivers before the wider query starts, because the
                // list is empty at this point anyway.
                delegate?.clearMapFromDriver()
                loadAllAvailableDriver(location)
            }
        }
    }
    /**
     * Pauses the position listeners of listed drivers without removing them; checkIfDriverExist
     * re-requests a read when such a key shows up again.
     */
    fun hideAllVichle() {
        stopListenerDriver()
        delegate?.didHideAllCars()
    }

    fun refreshCarMarker() {
        delegate?.didNeedToRefreshingDrivers(driverMapList)
    }

    /**
     * The entry starts with the query's location and isAdd unset; the position read later puts it
     * on the map through updateSingleDriver.
     */
    internal fun addDriverToMap( key: String, location: GeoLocation) {
        if (checkIfDriverExist(key)) return

        val index = driverMapList.count()

        val listenerEvent = object : ValueEventListener{
                override fun onCancelled(error: DatabaseError) {
                    Timber.d("drivers key error")
                }

                override fun onDataChange(dataSnapShot: DataSnapshot) {
                    try {

                        if (dataSnapShot.value != null) {
                            // The snapshot is converted to JSON and parsed into the track model;
                            // an empty conversion or parse result leaves the driver at its query
                            // location.
                            if (dataSnapShot.value.toStringJson() == null) return
                            val trackmodel = common.parserJson.fromJson(
                                dataSnapShot.value.toStringJson(),
                                DriverLocationTrackModel::class.java
                            ) ?: return
                            // l holds latitude at index 0 and longitude at index 1; a missing
                            // array throws, and the catch below logs it.
                            val lat =trackmodel.l?.get(0)!!
                            val lng = trackmodel.l?.get(1)!!
                            val driverLoc = LatLng(lat, lng)
                            updateSingleDriver(key, driverLoc)

                        } else {
                            Timber.d("Driver go away")
                            // No data under the key means the driver record is gone, so it is
                            // taken off the list and the map.
                            removeDriver(key)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
        // A one-shot read of the driver's position; later moves come from the query's onKeyMoved.
        drivers.child(key).addListenerForSingleValueEvent(listenerEvent)

        // The entry is appended once the read has been requested; updateSingleDriver only acts on
        // listed keys, so an answer that comes after removal changes nothing.
        driverMapList.add(
            DriverMap(
                key,
                LatLng(location.latitude, location.longitude),
                null,
                listenerEvent
            )
        )
    }

    /**
     * Scans the whole list and applies the update to each entry whose key matches; no exception
     * escapes, because errors are logged.
     */
    private fun updateSingleDriver(key: String, driverLoc: LatLng) {
        try {
            for (i in 0 until driverMapList.count()) {

                if (driverMapList[i].key == key) {
                    // The first update draws the driver; isAdd is set only if a delegate received
                    // it, so with no delegate the next update tries to add it again.
                    if (driverMapList[i].isAdd == false) {
                        if (delegate != null) {
                            delegate!!.addSingleDriver(key, i, driverLoc)
                            driverMapList[i].isAdd = true
                        }
                        driverMapList[i].key = key
                        driverMapList[i].marker = null
                    }else {
                        driverMapList[i].isAdd = true
                        delegate?.updateSingleDriver(i, driverLoc)
                    }
                    // The stored position always follows the latest update, and the closest-driver
                    // searches measure from it.
                    driverMapList[i].latLng = driverLoc
                }

            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Only the first matching entry is removed, because the method returns straight after it.
     */
    internal fun removeDriver( key: String){
        for (i in 0 until driverMapList.count()) {
            if (driverMapList[i].key == key) {
                Timber.d("remove driver $key")
                val listenerValue = driverMapList[i].listener!!
                drivers.removeEventListener(listenerValue)
                driverMapList[i].marker = null
                driverMapList.removeAt(i)
                // The delegate gets the index the driver had before removal; entries after it have
                // already moved down by one.
                delegate?.removeSingleDriver(i,key)
                return
            }
        }
    }
     /**
      * Returns true when the key is listed, whether or not it was paused. A paused match gets its
      * one-shot position read requested again.
      */
     fun checkIfDriverExist(key: String) : Boolean{
         if (driverMapList.count() ==0) return false
            for (driver in driverMapList) {
                if (driver.key == key){
                    if (driver.isStopListener)
                        startAgainListenerDriver(key)
                        return true
                }
            }
         return false
    }

    /**
     * isStopListener stays set on every listed entry; a later checkIfDriverExist call re-reads the
     * position of a paused driver.
     */
    private fun stopListenerDriver(){
        for (i in 0 until driverMapList.count()) {
            val key = driverMapList[i].key
            val listener = driverMapList[i].listener!!
            drivers.child(key).removeEventListener(listener)
            driverMapList[i].isStopListener = true
        }
    }

    /**
     * Requests a fresh one-shot position read with the stored listener for each entry under this
     * key.
     */
    private fun startAgainListenerDriver(key: String){
        for (i in 0 until driverMapList.count()) {
            if (driverMapList[i].key == key) {
                val listener = driverMapList[i].listener!!
                drivers.child(driverMapList[i].key)
                    .addListenerForSingleValueEvent(listener)
            }
        }
    }

    /**
     * Returns the list index of the nearest driver to pickupLocation, or -1 when the list is
     * empty.
     */
    fun getClosestDriver(): Int {
        if (driverMapList.count() == 0) {
            delegate?.didFindClosestDriverFail()
            return -1
        }
        var distanceMin = 0.0
        var index = -1
        for (i in 0 until driverMapList.count()) {
            Timber.d("getClosestDriver")
            val distance =
                SphericalUtil.computeDistanceBetween(driverMapList[i].latLng, pickupLocation)
            // A minimum of 0.0 means "nothing chosen yet", so the first driver always seeds it.
            if (distanceMin ==0.0){
                distanceMin = distance
                index = i
            }else{
                // Ties go to the later entry: with distances of 300, 120 and 120 metres, index 2
                // is returned.
                if (distance<=distanceMin){
                    Timber.d("getClosestDriver " +driverMapList[i].key)
                    index = i
                    distanceMin = distance
                    Timber.d("getClosestDriver distanceMin " +distanceMin)
                }
            }
        }
        if (index != -1){
            if (delegate != null) {
                delegate!!.didFindClosestDriverSuccess(driverMapList[index].key,driverMapList[index].latLng)
                // Listeners are torn down only when a delegate was told the result.
                killFirebase()
            }
        } else {
            if (delegate != null) {
                delegate!!.didFindClosestDriverFail()
                killFirebase()
            }
        }
        return index
    }

    /**
     * Reports up to numDriver drivers nearest the pickup, and stores each one's distance on its
     * entry along the way.
     */
    fun getClosest5Driver(numDriver:Int=5) {
        if (driverMapList.count() == 0) {
            delegate?.didFindClosestDriverFail()
            return
        }else{
            // This local list hides the drivers reference field for the rest of the branch.
            val drivers = ArrayList<DriverMap>()
            for (i in 0 until driverMapList.count()) {
                val distance = SphericalUtil.computeDistanceBetween(driverMapList[i].latLng, pickupLocation)
                driverMapList[i].distance = distance
            }
            // points is the smaller of numDriver and the list size, and the drivers are taken
            // nearest first. With 8 drivers and the default 5, the 5 nearest are added.
            val points = if(numDriver>driverMapList.count())
                driverMapList.count()
                else
                    numDriver
            driverMapList.sortedBy { it.distance }.forEachIndexed { index, driverMap ->
                if (index < points)
                drivers.add(driverMap)
            }
        drivers.sortWith(compareBy { it.distance })
            // With a non-empty list this branch is reached only when numDriver is 0 or negative,
            // since points is then at most 0 and nothing is added.
            if (drivers.size == 0){
                if (delegate != null) {
                    delegate!!.didFindClosest5DriverFail()
                    killFirebase()
                }
            } else {
                delegate!!.didFindClosest5DriverSuccess(drivers)
                killFirebase()
            }
        }
    }
    /**
     * Hands out the live list, so a caller that changes it changes the indexes the delegate relies
     * on.
     */
    fun getAllDrivers(): ArrayList<DriverMap> {
        return driverMapList
    }

    /**
     * Does nothing unless eventListenerDriverDbChange is set; reload=false pauses the drivers
     * without telling the delegate that tracking stopped.
     */
    fun killFirebase(reload : Boolean = true){
        if(eventListenerDriverDbChange!=null){
            stopListenerDriver()
            if(reload)
                delegate?.didKillTrackingDriver()
            driversAvailible!!.removeEventListener(eventListenerDriverDbChange!!)
        }
    }
}
