/*
 * Shows place suggestions in a RecyclerView. Rows come from one of two sources: a fixed set-on-map
 * entry plus saved locations read from a Room database, or Places autocomplete predictions for the
 * typed query. The Filter calls getPredictions on its worker thread, which blocks on the Places
 * task. publishResults then swaps mResultList on the main thread, or falls back to pushHelper when
 * nothing came back. The placeId decides what a click does: "-5" and "-6" rows are answered
 * locally, while any other row starts a fetchPlace call whose result goes to the ClickListener.
 * The click handlers assume a listener has already been set.
 */
package com.telteza.transporter.ui.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.mapModel.LocationPlace
import com.telteza.transporter.data.local.data.roomLocation.AppDatabase
import com.telteza.transporter.helper.Common
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import timber.log.Timber

/**
 * The init block already calls pushHelper, so the Activity requirement on mContext holds from
 * construction onward, not only for later calls.
 */
class PlacesAutoCompleteAdapter(private val mContext: Context, val common: Common) :
    RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder>(), Filterable {

    private var clickListener: ClickListener? = null
    /**
     * The list is replaced rather than cleared. A background append started by pushHelper
     * therefore lands on whichever list that call captured.
     */
    private var mResultList: ArrayList<PlaceAutocomplete> = ArrayList()
    /**
     * Both styles are passed to the prediction text getters, but toString drops the spans, so rows
     * only ever receive plain text.
     */
    private val STYLE_BOLD: CharacterStyle =
        StyleSpan(Typeface.BOLD)
    private val STYLE_NORMAL: CharacterStyle =
        StyleSpan(Typeface.NORMAL)

    private var mInflater: LayoutInflater

    private val placesClient: PlacesClient


    /**
     * The holder looks up every child view once per inflated row, and onBindViewHolder reuses them
     * on each rebind.
     */
    inner class PredictionHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val area: TextView
        val address: TextView
        val mRow: LinearLayout
        val container: LinearLayout
        val showinmap_btn: ImageButton

        init {
            area = itemView.findViewById<View>(R.id.place_area) as TextView
            address = itemView.findViewById<View>(R.id.place_address) as TextView
            mRow = itemView.findViewById<View>(R.id.place_item_view) as LinearLayout
            container = itemView.findViewById<View>(R.id.container) as LinearLayout
            showinmap_btn = itemView.findViewById<View>(R.id.showinmap_btn) as ImageButton
        }
    }

    /**
     * Replaces the list with the set-on-map row and then appends saved locations read on a
     * background thread. mContext must be an Activity, or the cast before runOnUiThread throws.
     */
    fun pushHelper() {

        // Position 0 is always the set-on-map row, with placeId "-5", an empty address and a zero
        // LatLng.
        mResultList = ArrayList()
        mResultList.add(
            PlaceAutocomplete(
                "-5",
                mContext.resources.getString(R.string.setonmap),
                "",
                "",
                LatLng(0.0,0.0))
        )
        // This local reference is captured so that the thread appends to this exact list even if
        // mResultList changes meanwhile.
        val list = mResultList

        // With fallbackToDestructiveMigration, Room drops and recreates the tables when no
        // migration path exists, instead of failing to open.
        val db = Room.databaseBuilder(mContext,
            AppDatabase::class.java, "LocationSaved").fallbackToDestructiveMigration().build()

        // Saved locations are read off the main thread, then appended and the list refreshed on
        // the UI thread.
        object : Thread() {
            override fun run() {

                val locationsaved = db.locationDao().getAll()
                // Each call builds its own database, so it is closed once read.
                db.close()
                val saved = ArrayList<PlaceAutocomplete>()

                for (k in locationsaved) {
                    // Appended to the list built above. If another call has swapped mResultList by
                    // then, the shown list is left as it is.
                    saved.add(
                        PlaceAutocomplete(
                            "-6", k.name!!, k.address!!, k.name!!, LatLng(k.lat!!,k.lng!!)
                        )
                    )
                }


                (mContext as Activity).runOnUiThread {
                    list.addAll(saved)
                    notifyDataSetChanged()
                }
            }
        }.start()
        // onStartFilling is reported at once, before the saved rows arrive from the thread.
        clickListener?.onStartFilling()
    }

    /**
     * This is the row model. placeId doubles as the row kind: "-5" is set-on-map, "-6" is a saved
     * location, and anything else is a Places id. loc is only meaningful for saved rows;
     * predictions carry 0,0 until fetched.
     */
    inner class PlaceAutocomplete(
        var placeId: CharSequence,
        var area: CharSequence,
        var address: CharSequence,
        var name: CharSequence,
        var loc: com.google.android.gms.maps.model.LatLng
    )
    {
        /**
         * Returning area means any widget that renders items through toString shows the primary
         * text.
         */
        override fun toString(): String {
            return area.toString()
        }
    }

    /**
     * Row taps and local rows report through onClickAutoCompletePlace. The map button on predicted
     * rows reports through navigateTo instead.
     */
    interface ClickListener {
        fun onClickAutoCompletePlace(place: LocationPlace)
        fun navigateTo(place: LocationPlace)
        fun onEmpty()
        fun onStartFilling()
    }

    /**
     * Setting the listener also redraws the rows and fires onStartFilling right away, even though
     * no filtering has run.
     */
    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
        notifyDataSetChanged()
        clickListener.onStartFilling()
    }


    /**
     * A new Filter object is built on every call, so no state is kept between getFilter callers.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // The list the rows show is swapped in publishResults, on the main thread.
                    val predictions = getPredictions(constraint)
                    results.values = predictions
                    results.count = predictions.size
                } else {
                    // A null query returns zero results. publishResults then calls pushHelper on
                    // the main thread and reports onEmpty.
                }
                return results
            }

            /**
             * Any result with count 0 falls to the else branch. That covers a null query, a failed
             * or timed-out request and an empty response. For example, a query with no matches
             * gives count 0, so the list is rebuilt to the set-on-map row, onEmpty fires, and the
             * saved rows follow once the thread finishes.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results != null && results.count > 0) {
                    // This unchecked cast holds because performFiltering only ever stores an
                    // ArrayList<PlaceAutocomplete> in values.
                    mResultList = results.values as ArrayList<PlaceAutocomplete>
                    notifyDataSetChanged()
                    if (clickListener != null) {
                        clickListener!!.onStartFilling()
                    }
                } else {
                    pushHelper()
                    if (clickListener != null) {
                        clickListener!!.onEmpty()
                    }
                    // This redraw shows the single set-on-map row; pushHelper's thread triggers
                    // another redraw when the saved rows are added.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Each query gets a fresh session token, and predictions are limited to the country codes JO
     * and AE. The call blocks its thread for up to 60 seconds, so it must run off the main thread,
     * as performFiltering does.
     */
    private fun getPredictions(constraint: CharSequence): ArrayList<PlaceAutocomplete> {
        val resultList: ArrayList<PlaceAutocomplete> = ArrayList<PlaceAutocomplete>()

        val token = AutocompleteSessionToken.newInstance()
        val request =
            FindAutocompletePredictionsRequest.builder()
                .setCountries(listOf("JO", "AE"))

                .setSessionToken(token)
                .setQuery(constraint.toString())
                .build()
        val autocompletePredictions = placesClient.findAutocompletePredictions(request)

        // This method should have been called off the main UI thread. Block and wait for at most 60s
        // for a result from the API.
        try {
            // Every failure here is printed and swallowed. A failed, interrupted or timed-out task
            // is not successful, so the method returns an empty list and publishResults takes its
            // fallback path.
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }
        if (autocompletePredictions.isSuccessful) {
            val findAutocompletePredictionsResponse = autocompletePredictions.result
            if (findAutocompletePredictionsResponse != null) {
                // For each prediction, area takes the primary text, while address and name both
                // take the full text. Coordinates stay at zero and are only fetched when the row
                // is clicked.
                for (prediction in findAutocompletePredictionsResponse.autocompletePredictions) {
                    Log.i(TAG, prediction.placeId)
                    resultList.add(
                        PlaceAutocomplete(
                            prediction.placeId,
                            prediction.getPrimaryText(STYLE_NORMAL).toString(),
                            prediction.getFullText(STYLE_BOLD).toString(),
                            prediction.getFullText(STYLE_BOLD).toString(),
                            LatLng(0.0,0.0)
                        )
                    )
                }
            }
        }
        return resultList
    }


    /**
     * Places is initialized once per process with the key from string resources, then a client is
     * created for this adapter. pushHelper runs last, so the first layout already has the
     * set-on-map row.
     */
    init {
        if (!Places.isInitialized()) {
            Places.initialize(mContext, mContext.resources.getString(R.string.google_diection_api))
        }
        placesClient = Places.createClient(mContext)

        mInflater = LayoutInflater.from(mContext)
        pushHelper()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            PredictionHolder {
        val convertView: View = mInflater.inflate(R.layout.place_recycler_item_layout, parent, false)
        return PredictionHolder(convertView)
    }

    override fun onBindViewHolder(holder: PredictionHolder, position: Int) {
        // The set-on-map row hides the map button; every other row shows it.
        if (mResultList[position].placeId.equals("-5")) {
            holder.showinmap_btn.visibility = View.GONE
        } else {
            holder.showinmap_btn.visibility = View.VISIBLE
        }

        // aut is captured here, so the click handlers act on the item bound now, even if
        // mResultList is swapped later.
        val aut = mResultList[position]
        holder.address.text = mResultList[position].address

        holder.area.text = mResultList[position].area

        // For "-5" and "-6" rows, the map button behaves exactly like a row tap. For predicted
        // rows, it fetches the place and calls navigateTo instead of onClickAutoCompletePlace.
        holder.showinmap_btn.setOnClickListener {


            if (aut.placeId.equals("-5")) {
                clickListener!!.onClickAutoCompletePlace(
                    LocationPlace(
                        LatLng(0.0,0.0),
                        "pin"
                    )
                )
                return@setOnClickListener
            } else if (aut.placeId.equals("-6")) {
                clickListener!!.onClickAutoCompletePlace(
                        LocationPlace(
                            aut.loc,
                            aut.address.toString()
                        )
                    )
                return@setOnClickListener
            }

            // Four fields are requested, but only latLng and address are read, and both are
            // asserted non-null.
            val placeFields: List<Place.Field> = listOf(Place.Field.ADDRESS, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS)
            val request = FetchPlaceRequest.builder(aut.placeId.toString(), placeFields).build()

            placesClient.fetchPlace(request)
                .addOnSuccessListener(OnSuccessListener<FetchPlaceResponse> { response: FetchPlaceResponse ->
                    Timber.d("Selected place")
                    val place = response.place
                    clickListener!!.navigateTo(
                        LocationPlace(
                            place.latLng!!,
                            place.address!!
                        )
                    )

                }).addOnFailureListener { exception: Exception ->
                    if (exception is ApiException) {
                        Toast.makeText(mContext, exception.message + "", Toast.LENGTH_SHORT).show()

                    }
                }

        }

        // A row tap follows the same "-5"/"-6" branching as the map button, but a fetched
        // prediction is delivered through onClickAutoCompletePlace.
        holder.mRow.setOnClickListener(View.OnClickListener {

            Timber.d("Selected place1")

            if (aut.placeId.equals("-5")) {
                clickListener!!.onClickAutoCompletePlace(
                    LocationPlace(
                        LatLng(0.0,0.0),
                        "pin"
                    )
                )
                return@OnClickListener
            } else if (aut.placeId.equals("-6")) {
                clickListener!!.onClickAutoCompletePlace(
                        LocationPlace(
                            aut.loc,
                            aut.address.toString()
                        )
                    )
                return@OnClickListener
            }



            val placeFields: List<Place.Field> = listOf(Place.Field.ADDRESS, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS)
            val request = FetchPlaceRequest.builder(aut.placeId.toString(), placeFields).build()

            placesClient.fetchPlace(request)
                .addOnSuccessListener(OnSuccessListener<FetchPlaceResponse> { response: FetchPlaceResponse ->
                    Timber.d("Selected place")
                    val place = response.place
                    clickListener!!.onClickAutoCompletePlace(
                        LocationPlace(
                            place.latLng!!,
                            place.address!!
                        )
                    )

                }).addOnFailureListener { exception: Exception ->
                    if (exception is ApiException) {
                        Toast.makeText(mContext, exception.message + "", Toast.LENGTH_SHORT).show()

                    }
                }


        })
    }

    /**
     * The count follows whichever list is current, so it grows once pushHelper's thread appends
     * saved rows and calls notifyDataSetChanged.
     */
    override fun getItemCount(): Int {
        return mResultList.size
    }

    /**
     * getItem indexes mResultList directly, so a position outside 0 until getItemCount throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): PlaceAutocomplete {
        return mResultList[position]
    }

    companion object {
        private const val TAG = "PlacesAutoAdapter"
    }
}
