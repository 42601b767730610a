/*
 * Shows a bottom sheet with the pickup and drop-off names of a ride. newInstance packs two
 * location strings, both names and the whole RiderLocations object into the arguments Bundle.
 * onCreate reads these back into fields, and onCreateView inflates the layout and puts the two
 * names into its text views. The fragment lifecycle runs onCreate before onCreateView, so the
 * names are ready when the views are filled.
 */
package com.telteza.transporter.ui.bottomSheetFraqment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.RiderModel.RiderLocations
import com.telteza.transporter.ui.base.BaseFragmentSheet

class BottomSheetRiderFragment : BaseFragmentSheet() {

    private var fragmentView: View? = null
    var pickupLocation: TextView? = null
    var distinationLocation: TextView? = null
    var price: TextView? = null
    var riderLocation: RiderLocations? = null
    private var mBottomSheetListener: BottomSheetListener? = null
    var mLocation: String = ""
    var mDestination: String = ""
    var pickupName: String = ""
    var DropOffName: String = ""

    interface BottomSheetListener {
        fun onOptionClick(text: String)
    }

    companion object {
        /**
         * riderLocation must not be null, because its two names are read with !! and a null
         * argument throws NullPointerException here.
         */
        fun newInstance(location: String, destination: String, riderLocation: RiderLocations?): BottomSheetRiderFragment {
            val f = BottomSheetRiderFragment()
            val args = Bundle()
            args.putString("location", location)
            args.putString("destination", destination)
            args.putString("pickupName", riderLocation!!.pickupLocationName)
            args.putString("DropOffName", riderLocation.distinationName)
            // The whole object is kept beside its names because fragment arguments survive
            // recreation, so onCreate can restore it.
            args.putSerializable("riderLocation",riderLocation)
            f.arguments = args
            return f
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every key read here is written by newInstance. A fragment built without those arguments
        // fails on the first !!.
        mLocation = arguments!!.getString("location")!!
        mDestination = arguments!!.getString("destination")!!
        // Plus signs become spaces, so "Main+Street" is shown as "Main Street". mLocation and
        // mDestination are kept unchanged.
        pickupName = arguments!!.getString("pickupName")!!.replace("+", " ")
        DropOffName = arguments!!.getString("DropOffName")!!.replace("+", " ")
        riderLocation = arguments!!.getSerializable("riderLocation") as RiderLocations
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bottm_sheet_rider, container, false)
        pickupLocation = view.findViewById(R.id.textLocation)
        distinationLocation = view.findViewById(R.id.textDestination)
        price = view.findViewById(R.id.textPrice)
        pickupLocation!!.setText(pickupName)
        distinationLocation!!.setText(DropOffName)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
    }

    override fun listeners() {
    }

    override fun setUp() {
    }
}
