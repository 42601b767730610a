/*
 * Shows the user's saved locations on the first map screen and hands a chosen location, or a
 * where-to tap, to the host activity. The first view creation in the process asks
 * UserLocationPresnter for the server list and shows a placeholder loader row. On success, the
 * local database is replaced with the server data and the list is rebuilt from it. Later creations
 * read the database directly, because the top-level isLoadingLocations flag records that the
 * server fetch has already started.
 */
package com.telteza.transporter.ui.map

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.mapModel.LocationPlace
import com.telteza.transporter.data.local.data.remote.model.UserLocationResponse
import com.telteza.transporter.data.local.data.roomLocation.LocationSaved
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.adapters.CellTypeAdpater
import com.telteza.transporter.ui.adapters.SavedLocationAdapter
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.splash.userConfig
import com.google.android.gms.maps.model.LatLng

import timber.log.Timber

/**
 * Shared process-wide. It is set when the first fetch starts, and this code never sets it back to
 * false, so every later where_to_init reads from the database.
 */
var isLoadingLocations = false


/**
 * A simple [Fragment] subclass.
 * Use the [where_to_init.newInstance] factory method to
 * create an instance of this fragment.
 */
class where_to_init : BaseFragment(), SavedLocationAdapter.OnItemClickedDelegate, LocationUserListener {



    var listener: OnFragmentInteractionWhereToListener? = null
    var adapter: SavedLocationAdapter? = null

    // locations
    var locationList = ArrayList<LocationPlace>()


    /**
     * Registers as the delegate of the base class's userLocationPresnter, so getUserLocations
     * results reach didGetLocationSuccess and didGetLocationFail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }

        // get user locations
        userLocationPresnter!!.delegate = this
    }

    override fun setUp() {

    }

    override fun listeners() {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_where_to_init, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.place_dropoff_search2).setOnClickListener {
            whereTo()
        }

        // recycler view
        val linearLayoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, true)
        // reverseLayout is true, so index 0 of locationList appears at the bottom and later
        // entries stack above it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager

        // adapter
        adapter = SavedLocationAdapter(locationList, context!!)
        adapter!!.setOnClickSavedLocation(this)

        // recycler view
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // intro message
        requireView().findViewById<TextView>(R.id.introMessageTxt).text = translate(R.string.Welcomem).format(userConfig.uname)

        val params = mutableMapOf<String, Any?>()
        // First creation: fetch from the server and put a LOADER placeholder at index 0, which
        // both didGetLocationSuccess and didGetLocationFail remove with removeAt(0). Later
        // creations: read the database on a background thread and refresh the adapter on the UI
        // thread.
        if (!isLoadingLocations) {
            userLocationPresnter!!.getUserLocations(params)
            isLoadingLocations = true

            // placeholder row shown while the locations are loading
            locationList.add(LocationPlace(LatLng(0.0, 0.0), "Sample district ,block", "Home", CellTypeAdpater.LOADER))

        } else {
            // load the saved locations from the db
            object : Thread() {
                override fun run() {
                    // Each stored row needs non-null lat, lng, address and name; a null throws on
                    // this worker thread and stops the loading.
                    val locations = dbLocations!!.locationDao().getAll()
                    locations.forEachIndexed { _, loc ->
                        locationList.add(LocationPlace(LatLng(loc.lat!!, loc.lng!!), loc.address!!, loc.name!!))
                    }
                    // activity?. skips the refresh if the fragment has detached in the meantime.
                    activity?.runOnUiThread { adapter?.notifyDataSetChanged() }
                }
            }.start()

        }
    }

    fun whereTo() {
        if (listener != null) {
            listener!!.onFragmentInteractionWhereToSelectWhereTo()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionWhereToListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onLocationSelect(position: Int) {
        // -1 means no valid row and is ignored; any other position indexes locationList directly.
        if (position != -1) {
            val place = locationList[position]
            listener?.onFragmentInteractionSelectSavedLocation(place)
        }
    }

    override fun didGetLocationSuccess(locatonResponse: UserLocationResponse) {
        // load locations from db
        try {
            isLoadingLocations = true

            AsyncTask.execute(object : Runnable {
                override fun run() {
                    // clear all
                    dbLocations!!.locationDao().clearAll()

                    //insert all
                    locatonResponse.data!!.forEach { location ->
                        // insert data to db
                        dbLocations!!.locationDao().insert(LocationSaved(0, location.name, location.name!!,  location.address!!, location.lat!!.toDouble(), location.lang!!.toDouble()))
                    }

                    //retrive data
                    val locations = dbLocations!!.locationDao().getAll()
                    // The loader row at index 0 is removed in both branches; with nothing stored,
                    // the list ends up empty.
                    if (locations.size == 0) {
                        locationList.removeAt(0)
                    } else {
                        locationList.removeAt(0)
                        locations.forEachIndexed { _, loc ->
                            locationList.add(LocationPlace(LatLng(loc.lat!!, loc.lng!!), loc.address!!, loc.name!!))
                        }
                    }

                    try {
                        activity?.runOnUiThread(Runnable {
                            adapter?.notifyDataSetChanged()
                        })
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            })
        } catch (e: java.lang.Exception) {
            Timber.e(e)
        }
    }

    override fun didGetLocationFail(msg: String) {
        try {
            // Removes the loader row on the UI thread, so the list shows empty instead of loading.
            activity!!.runOnUiThread {
                locationList.removeAt(0)
                adapter!!.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e)
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionWhereToListener {
        fun onFragmentInteractionWhereToSelectWhereTo()
        fun onFragmentInteractionSelectSavedLocation(loc: LocationPlace)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment where_to_init.
         */
        @JvmStatic
        fun newInstance(): where_to_init {
            return where_to_init()
        }
    }
}
