/*
 * Binds a list of order records to three kinds of RecyclerView rows, picked per record by its
 * type: a loader row, an empty row with a booking button, and an order row. For an order row,
 * onBindViewHolder formats the price and booking date with the locale from prefsDao.language. It
 * builds a list of points from the JSON trip path, or from the source and destination coordinates
 * when that yields none. It then turns those points into a static map request whose image Picasso
 * loads into the row. Taps go to the OnItemClickedDelegate, which must be set through
 * setOnClickOrderListener before a row is tapped, because the handlers dereference it with !!.
 */
package com.telteza.transporter.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.api.serverUrl
import com.telteza.transporter.data.local.data.remote.model.MyOrderResponse
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.squareup.picasso.Picasso

import java.text.NumberFormat
import java.util.Locale

import org.joda.time.format.DateTimeFormat
import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

/**
 * Adapter for the order list: order cells with a static map preview, an empty cell and a loader cell.
 */
class MyOrderAdapter(
    var itemsData: ArrayList<MyOrderResponse.Data>,
    var context: Context,
    var common: Common,
    var prefsDao: PrefsDao

) : RecyclerView.Adapter<MyOrderAdapter.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; any record that is neither LOADER nor EMPTY gets TYPE_ITEM.
     */
    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    private var TYPE_EPMPY = 0
    /**
     * Built once from prefsDao.language when the adapter is created, so both date formatters keep
     * that locale even if the preference changes later, while price formatting reads the
     * preference again on each bind.
     */
    var locale: Locale = Locale(prefsDao.language)
    /**
     * dtf parses bookDate in 24-hour form; dtfOut prints it with slashes, a 12-hour hour and an
     * AM/PM marker, so an hour of 14 is shown as 02 with the afternoon marker.
     */
    var dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(locale)
    var dtfOut = DateTimeFormat.forPattern("yyyy/MM/dd, hh:mm aa").withLocale(locale)


    /**
     * The record's own type field decides the row kind, so loader and empty rows are entries in
     * itemsData and count toward getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemsData[position].type == CellTypeAdpater.LOADER)
            TYPE_LOADER else if (itemsData[position].type == CellTypeAdpater.EMPTY)
            TYPE_EPMPY else TYPE_ITEM

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Each layout is inflated with attachToRoot false because RecyclerView attaches the row
        // view itself.
        var inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return if (viewType == TYPE_LOADER) {
            var view = inflater.inflate(R.layout.loading_cell, parent, false)
            LoaderHolder(view)
        } else if (viewType == TYPE_EPMPY) {
            var view = inflater.inflate(R.layout.empty_cell_order, parent, false)
            EmptyHolder(view)
        } else {
            var view = inflater.inflate(R.layout.cell_my_order, parent, false)
            ItemHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Common base type lets onBindViewHolder receive any row and cast it according to
     * itemViewType.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemHolder(view: View) : ViewHolder(view) {
        var pickup_txt: TextView = view.findViewById(R.id.pickup_txt)
        var dropoff_txt: TextView = view.findViewById(R.id.dropoff_txt)
        var date_booking_lbl: TextView = view.findViewById(R.id.date_booking_lbl)
        var pay_type_lbl: TextView = view.findViewById(R.id.pay_type_lbl)
        var status_lbl: TextView = view.findViewById(R.id.status_lbl)
        var price_lbl: TextView = view.findViewById(R.id.price_lbl)
        var map: ImageView = view.findViewById(R.id.map)
        var container: LinearLayout = view.findViewById(R.id.container)
    }

    inner class LoaderHolder(view: View) : ViewHolder(view) {
    }

    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var bookBtn: Button = view.findViewById(R.id.bookBtn)

    }

    /**
     * Nested try blocks keep a failure in one part of an order row from stopping the rest, except
     * where a catch returns early; the outer catch shows the exception as a toast and logs it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            if (holder.itemViewType == TYPE_ITEM) {

                val data = itemsData[position]
                var holder: ItemHolder = holder as ItemHolder

                val number = NumberFormat.getNumberInstance(Locale(prefsDao.language))
                // payout must be non-null and numeric; it is grouped per locale, so "1500.5"
                // prints as "1,500.5" under an English locale.
                val price = number.format(data.payout!!.toDouble())

                holder.pickup_txt.text = data.sourceAddress
                holder.dropoff_txt.text = data.destination
                // A bookDate that does not match dtf shows a toast and the placeholder text
                // instead of a date.
                try {

                    var date = dtf.parseDateTime(data.bookDate)
                    holder.date_booking_lbl.text = dtfOut.print(date)
                } catch (ex: Exception) {
                    Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show()
                    holder.date_booking_lbl.text = "--/--/----, --:--"
                }


                var latLngDir = ArrayList<LatLng>()
                var pathTrip: String
                try {

                    // paymentMethodId "2" shows CASH and every other value, null included, shows
                    // VISA; an exception here returns before the map is bound.
                    holder.pay_type_lbl.text = if (data.paymentMethodId == "2") "CASH" else "VISA"
                    holder.status_lbl.text = data.txtStatus
                    holder.price_lbl.text = context.resources.getString(R.string.JD) + " " + price
                    data.destinationLat
                    data.destinationLng
                    data.sourceLat
                    data.sourceLng


                } catch (ex: Exception) {
                    Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show()
                    Timber.e(ex)
                    return
                }
                pathTrip = ""
                try {

                    // tripPath is read as a JSON array of objects with "lat" and "lng"; each pair
                    // is added to latLngDir and appended to pathTrip as "lat,lng" joined by "|".
                    if (data.tripPath != null) {
                        if (!data.tripPath.isNullOrBlank()) {
                            if (!data.tripPath.isNullOrEmpty()) {


                                //Create the points from the trip path if available
                                val jsonArray = JSONArray(data.tripPath)


                                for (i in 0..jsonArray.length() - 1) {
                                    var lat: Double
                                    var lng: Double

                                    var js = JSONObject(jsonArray.get(i).toString())
                                    var latO = js.getString("lat")
                                    var lngO = js.getString("lng")


                                    lat = latO.toDouble()
                                    lng = lngO.toDouble()


                                    latLngDir.add(LatLng(lat, lng))
//Create Url path
                                    if (i == 0) {
                                        // The first point gets no leading separator, so two points
                                        // give "31.9,35.9|32.0,36.0".
                                        pathTrip += latO + ',' + lngO;
                                    } else if (i != jsonArray.length()) {
                                        pathTrip += "|" + latO + "," + lngO;
                                    }
                                }

                            }
                        }
                    }

                } catch (ex: Exception) {
                    // A broken trip path is only logged; the points read so far are kept
                    Timber.e(ex)
                }
                try {

                    Timber.d("PathTrip " + pathTrip)
                    Timber.d("PathTripS " + data.tripPath)


                    // With no parsed points, the route falls back to exactly two points, source
                    // then destination; a null coordinate throws, and the catch shows a toast and
                    // returns without loading a map.
                    if (latLngDir.size == 0) {
                        latLngDir.add(
                            LatLng(data.sourceLat!!.toDouble(), data.sourceLng!!.toDouble())
                        )
                        latLngDir.add(
                            LatLng(
                                data.destinationLat!!.toDouble(),
                                data.destinationLng!!.toDouble()
                            )
                        )

                        pathTrip += "" + data.sourceLat!!.toDouble() + ',' + data.sourceLng!!.toDouble() + '|' + data.destinationLat!!.toDouble() + ',' + data.destinationLng!!.toDouble()

                    }

//This is the base url without center
                    var url =
                        "https://maps.googleapis.com/maps/api/staticmap?"

                    // Fixed image size and road map style for every row.
                    url += "&size=600x250"
                    url += "&maptype=roadmap"


                    if (latLngDir.size >= 3) {
                        getCenterOfPolygon(latLngDir)
                    }

                    // The path is drawn from latLngDir encoded as a polyline, not from the
                    // pathTrip text; pathTrip only decides whether a path is added at all.
                    if (pathTrip != "") {
                        url += "&path=color:black|weight:3|enc:" + PolyUtil.encode(
                            latLngDir
                        )
                    }

                    // The first point gets a green P marker and the last point a red D marker; %7C
                    // is the URL-encoded "|" separator the static map API expects between marker
                    // options.
                    url += "&markers=color:green%7Clabel:P%7C" + latLngDir.get(0).latitude.toString() + ", " +
                            latLngDir.get(0).longitude.toString()

                    url += "&markers=color:red%7Clabel:D%7C" + latLngDir.get(latLngDir.size - 1).latitude.toString() + ", " +
                            latLngDir.get(latLngDir.size - 1).longitude.toString()

                    // The API key comes from a string resource and is appended before the whole
                    // URL is passed to serverUrl.
                    url = serverUrl(url + "&key=" + context.resources.getString(R.string.google_diection_api_static))
                    Timber.d(url)


                    // Picasso shows R.drawable.map if the image cannot be loaded.
                    Picasso.get().load(url).error(R.drawable.map).into(holder.map);

                    holder.container.setOnClickListener {
                        // The listener captures the position and url from this bind, so the
                        // delegate gets the map URL that was built for this row.
                        onClick!!.onOrderSelect(position, url)

                    }
                } catch (ex: Exception) {
                    Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show()
                    Timber.e(ex)
                    return
                }


            } else if (holder.itemViewType == TYPE_EPMPY) {
                (holder as EmptyHolder).bookBtn.setOnClickListener {
                    // The empty row only forwards the booking button tap; it needs no data from
                    // itemsData.
                    onClick!!.onLetsBookNowSelect()
                }
            }
        } catch (ex: Exception) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show()
            Timber.e(ex)
        }
    }

    /**
     * Stays null until setOnClickOrderListener is called; a tap before that throws inside the
     * click handler.
     */
    private var onClick: OnItemClickedDelegate? = null

    interface OnItemClickedDelegate {
        public fun onOrderSelect(position: Int, url: String)
        public fun onLetsBookNowSelect()
    }

    public fun setOnClickOrderListener(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    /**
     * Returns the point halfway between the lowest and highest latitude and longitude seen in the
     * loop; the four bounds all start at 0.0 before any point is read.
     */
    private fun getCenterOfPolygon(lanlongs: ArrayList<LatLng>): LatLng {
        var cords: DoubleArray = doubleArrayOf(0.0, 0.0)
        var minLat: Double = 0.0
        var maxLat: Double = 0.0
        var minLan: Double = 0.0
        var maxLan: Double = 0.0
        for (i in 0..lanlongs.size - 1) {
            cords[0] += lanlongs.get(i).latitude;
            cords[1] += lanlongs.get(i).longitude;

            if (lanlongs.get(i).latitude >= maxLat) {
                maxLat = lanlongs.get(i).latitude;
            }
            if (lanlongs.get(i).latitude < minLat) {
                minLat = lanlongs.get(i).latitude;
            }
            if (lanlongs.get(i).longitude >= maxLan) {
                maxLan = lanlongs.get(i).longitude;
            }
            if (lanlongs.get(i).longitude < minLan) {
                minLan = lanlongs.get(i).longitude;
            }

        }
        var lan = (maxLan + minLan) / 2
        var lat = (maxLat + minLat) / 2

        return LatLng(lat, lan)
    }
}
