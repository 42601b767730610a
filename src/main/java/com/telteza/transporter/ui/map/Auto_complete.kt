/*
 * Drives a bottom-sheet place search for choosing a pickup or drop-off point. Typed text goes
 * through filterTextWatcher into PlacesAutoCompleteAdapter, whose callbacks (onStartFilling,
 * onEmpty, onClickAutoCompletePlace, navigateTo) move the sheet between expanded, collapsed and
 * hidden and pass choices to the hosting activity through
 * OnFragmentAutoCompleteInteractionListener. The sheet's state callback decides whether the send
 * button shows and what it says, and onSlide narrows the sheet and fades the pin as it moves.
 * Map-pin results arrive through updatePickUp and updateDropOff, which set mIsUpdateFromPin so
 * that focus and filter results stop re-expanding the sheet. They also store the address in the
 * process-wide currentLocationPickup, which the fav buttons pass to savelocation.
 */
package com.telteza.transporter.ui.map

import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.mapModel.LocationPlace
import com.telteza.transporter.data.local.data.roomLocation.LocationSaved
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.adapters.PlacesAutoCompleteAdapter
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.base.UpdateFromPin
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.android.synthetic.main.activity_auto_complete.*

import timber.log.Timber

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

/**
 * Bundle keys read in onCreate. When arguments are present, ARG_LOC_TYPE must be among them,
 * because the value is cast to the non-null enum without a null check.
 */
const val ARG_LOCATION = "ARG_LOCATION"
const val ARG_LOC_TYPE = "ARG_LOC_TYPE"
const val ARG_LOCATION_OLD_DROP_OFF = "ARG_LOCATION_OLD_DROP_OFF"
const val ARG_LOCATION_OLD_PICKUP = "ARG_LOCATION_OLD_PICKUP"
/**
 * Top-level, so one value is shared process-wide; stays null until something assigns a pickup.
 */
// Location picked from the pin, shared with the save-location screen
var currentLocationPickup: LocationSaved? = null


/**
 * A simple [Fragment] subclass.
 * Use the [auto_complete.newInstance] factory method to
 * create an instance of this fragment.
 */
class auto_complete : BaseFragment(), PlacesAutoCompleteAdapter.ClickListener, UpdateFromPin {
    /**
     * Previously chosen addresses taken from the arguments; null means none. They are only used to
     * prefill the search box and the old-pickup row in onViewCreated.
     */
    private var mSelectedPlaceDropOFF: String? = null
    private var mSelectedPlacePICKUP: String? = null
    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Which trip end is being picked. It comes from the arguments and is later overwritten by
     * updatePickUp and updateDropOff, and it decides the send label when the sheet hides.
     * navigateTo and onLocationSelected read it with !! inside delayed handlers, so it must be
     * non-null by the time those handlers run.
     */
    private var mTypelocation: LocationSelectType? = null
    /**
     * True once the map pin has supplied an address. While it is true, focusing the search box and
     * onStartFilling do not expand the sheet, and a "pin" row click does not hide it. Only a tap
     * on the search box sets it back to false.
     */
    private var mIsUpdateFromPin=false

    var mAutoCompleteAdapter: PlacesAutoCompleteAdapter? = null


    companion object {
        @JvmStatic
        fun newInstance() =
            auto_complete().apply {

            }
    }

    override fun setUp() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        arguments?.let { mBundle ->
            if (mBundle.getSerializable(ARG_LOCATION_OLD_PICKUP) != null) {
                mSelectedPlacePICKUP = mBundle.getString(ARG_LOCATION_OLD_PICKUP)
            }
            if (mBundle.getSerializable(ARG_LOCATION_OLD_DROP_OFF) != null) {
                mSelectedPlaceDropOFF = mBundle.getString(ARG_LOCATION_OLD_DROP_OFF)
            }
            // Throws when the bundle lacks ARG_LOC_TYPE, because a null Serializable cannot be
            // cast to LocationSelectType.
            mTypelocation = mBundle.getSerializable(ARG_LOC_TYPE) as LocationSelectType
        }
    }


    override fun listeners() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Replaces Calligraphy's global default font configuration each time this view is created,
        // so the setting is app-wide rather than limited to this fragment.
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Arkhip_font.ttf")
                .build()
        )
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_auto_complete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The loader stays visible until the adapter reports onStartFilling or onEmpty, the text
        // is cleared, or a pin update arrives. Send stays hidden until the sheet reaches
        // STATE_HIDDEN.
        loader.visibility = View.VISIBLE
        send.visibility = View.GONE





        place_search.addTextChangedListener(filterTextWatcher)
        // Focus expands the sheet only when the text was typed. After a pin update, the box can
        // regain focus without reopening the list.
        place_search.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if ( hasFocus && !mIsUpdateFromPin) {
                    sheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

        // An explicit tap always returns to typing mode. Clearing the pin flag lets later focus
        // changes and filter results expand the sheet again.
        place_search.setOnClickListener{

            mIsUpdateFromPin=false
            sheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED

            send.visibility=View.GONE
        }

        mAutoCompleteAdapter = PlacesAutoCompleteAdapter(mContext!!,common)
        // The adapter reports row clicks and filter progress back to this fragment.
        mAutoCompleteAdapter!!.setClickListener(this)
        val llm = LinearLayoutManager(mContext!!)
        llm.orientation = LinearLayoutManager.VERTICAL
        places_recycler_view!!.layoutManager = llm
        places_recycler_view!!.adapter = mAutoCompleteAdapter
        mAutoCompleteAdapter!!.notifyDataSetChanged()



        // Prefills the screen for the chosen end. For pickUp the old-pickup row is hidden. For
        // dropOff the old pickup is shown in that row and the previous drop-off goes into the
        // search box. With no type set, nothing is prefilled.
        when (mTypelocation) {
            LocationSelectType.pickUp -> {
                mTypeTxt.text = resources.getString(R.string.pickup)
                pickupOldContainer.visibility = View.GONE
                if(mSelectedPlacePICKUP != null) {
                    place_search.setText(mSelectedPlacePICKUP!!)
                    place_search.setHint(translate(R.string.pickupenterhint))
                }else{
                    place_search.setHint(translate(R.string.pickupenterhint))
                }
            }
            LocationSelectType.dropOff -> {
                mTypeTxt.text = translate(R.string.whereto)
                if(mSelectedPlacePICKUP != null) {
                    pickupSearch.text = mSelectedPlacePICKUP!!
                    pickupOldContainer.visibility = View.VISIBLE
                }
                if(mSelectedPlaceDropOFF != null) {
                    place_search.setText(mSelectedPlaceDropOFF!!)
                    pickupOldContainer.visibility = View.VISIBLE
                }
                place_search.setHint(translate(R.string.whereto))
            }
            else -> {

            }
        }
        // Asks the host to choose the pickup again, passing a null place with the pickUp type.
        pickupSearch.setOnClickListener {
            listener?.onLocationSelected(null, LocationSelectType.pickUp)
            send.visibility = View.GONE
        }


        setMirrorRtl(R.drawable.ic_action_back, back)
        back.setOnClickListener {
            listener?.onDismiss()
        }
        // Emptying the box runs filterTextWatcher's empty branch, which hides the loader. The
        // keyboard is then reopened, and the adapter gets pushHelper before it is refreshed.
        clear.setOnClickListener {
            place_search.setText("")
            restartKeyboard(place_search)
            mAutoCompleteAdapter!!.pushHelper()
            mAutoCompleteAdapter!!.notifyDataSetChanged()
        }
        send.setOnClickListener {
            hideKeyboard()
            Timber.d("send "+send.text)
            Timber.d("send "+translate(R.string.confirm))
            Timber.d("send "+mTypelocation)
            // Drop-off always confirms. For pickup, the action follows the label set in the
            // STATE_HIDDEN branch: confirm confirms, SetPickup moves on to choosing the drop-off,
            // and any other label reopens pickup selection through pickupSearch. The comparison
            // only matches because both sides come from the same translate() call.
            if(mTypelocation == LocationSelectType.dropOff) {
                listener?.onConfirmLocation()
            }else {
                if (send.text == translate(R.string.confirm)) {
                    listener?.onConfirmLocation()
                } else if (send.text == translate(R.string.SetPickup)) {
                    listener?.onLocationSelected(null, LocationSelectType.dropOff)
                    send.visibility = View.GONE
                } else {
                    pickupSearch.performClick()
                }
            }
        }

        // BottomSheetBehavior.from throws unless bottom_sheet carries a BottomSheetBehavior inside
        // a CoordinatorLayout. Hideable is required because pin updates and place clicks set
        // STATE_HIDDEN.
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet)

        sheetBehavior!!.isHideable = true


        sheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Send is shown only in STATE_HIDDEN; every other state hides it. Collapsing
                // narrows the sheet by 150 px, for example 1080 − 150 = 930 px wide, and expanding
                // restores full width.
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        listener?.onAutoCompleteLoaded()
                        fixSheetMaxWidth(150f)
                        send.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        fixSheetMaxWidth(0f)
                        send.visibility = View.GONE

                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        send.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                        send.visibility = View.GONE
                    }
                    // In the hidden state the pin is in control. Pickup always gets a SetPickup
                    // button. Drop-off gets a confirm button only when pickupSearch already shows
                    // an address; otherwise send is left unchanged.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        listener?.onAutoCompleteLoaded()
                        when (mTypelocation) {
                            LocationSelectType.pickUp -> {
                                send.visibility = View.VISIBLE
                                send.text = translate(R.string.SetPickup)
                            }
                            LocationSelectType.dropOff -> {
                                if(pickupSearch.text.isNotEmpty()) {
                                    send.visibility = View.VISIBLE
                                    if(pickupSearch.text.isNotEmpty())
                                        send.text = translate(R.string.confirm)
                                else send.text = translate(R.string.SetPickup)+" !!"
                                }
                            }
                            else -> {

                            }
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

                try {
                    Timber.e("slideOffset ${100 * slideOffset}")
                    val x = 150
                    // The width offset falls linearly with slideOffset, for example 150 at 0, 90
                    // at 0.4 and 0 at 1, while pin alpha goes 1, 0.6, 0. Between collapsed and
                    // hidden, slideOffset is negative, so the offset grows past 150 (−0.5 gives
                    // 225).
                    fixSheetMaxWidth(x - x * slideOffset)
                    pinIcon.alpha = 1 - slideOffset
                } catch (e: Exception) {
                }
            }
        })


        YoYo.with(Techniques.StandUp)
            .duration(1000)
            .playOn(pinIcon)


        // Runs after sheetBehavior is assigned. The focus listener dereferences sheetBehavior with
        // !!, and with mIsUpdateFromPin still false, gaining focus here expands the sheet.
        restartKeyboard(place_search)
        if (place_search.requestFocus())
            showKeyboard()

        // Consumes Enter on key-down, so it does nothing in the search box. Every other key, and
        // Enter's key-up, returns false and is handled normally.
        place_search.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> return true
                        else -> {
                        }
                    }
                }
                return false
            }
        })

        // Delayed because fixSheetMaxHeight reads contaner.measuredHeight, which stays 0 until the
        // first layout pass.
        Handler().postDelayed({
            fixSheetMaxHeight()
        }, 100)



        // Notifies the host after a fixed 2.1 s, independent of the sheet. The collapse and hide
        // branches also call onAutoCompleteLoaded, so the host can receive it more than once.
        Handler().postDelayed({
            listener?.onAutoCompleteLoaded()
        }, 2100)

        // Both favourite buttons behave the same. They need a pin-derived currentLocationPickup
        // and pass it to savelocation as the "savedLocation" extra; with none set, they show an
        // error and stop.
        fav.setOnClickListener{
            Timber.e(currentLocationPickup.toString())
            if(currentLocationPickup==null) {
                Alert.getInstance().showMessageError(this.activity!!,"Select location")
                return@setOnClickListener
            }
            val intent = Intent(this.activity!!, savelocation::class.java)
            intent.putExtra("savedLocation", currentLocationPickup)
            startActivity(intent)
        }
        favBtn2.setOnClickListener{
            Timber.e(currentLocationPickup.toString())
            if(currentLocationPickup==null) {
                Alert.getInstance().showMessageError(this.activity!!,"Select location")
                return@setOnClickListener
            }
            val intent = Intent(this.activity!!, savelocation::class.java)
            intent.putExtra("savedLocation", currentLocationPickup)
            startActivity(intent)
        }

    }



    /**
     * Non-empty text goes to the adapter's Filter, whose results come back through onStartFilling
     * or onEmpty, and these hide the loader. Empty text only hides the loader.
     */
    private val filterTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (s.toString() != "") {
                 mAutoCompleteAdapter!!.filter.filter(s.toString())
                    if (places_recycler_view!!.visibility == View.GONE) {
                        places_recycler_view!!.visibility = View.VISIBLE
                    }
            } else {
                loader!!.visibility = View.GONE
                places_recycler_view!!.visibility
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Shown on every change, including the deletion that empties the box;
            // afterTextChanged, which runs after this, then hides it again.
            loader.visibility = View.VISIBLE
        }
    }

    /**
     * Set in onAttach and cleared in onDetach. Every use goes through ?., so calls that arrive
     * after detach, such as from delayed handlers, are skipped.
     */
    var listener: OnFragmentAutoCompleteInteractionListener? = null

    /**
     * Makes the sheet as tall as the screen minus contaner's measured height. For example, a 1920
     * px screen with contaner at 320 px gives a 1600 px sheet. Exceptions are swallowed, so a
     * missing activity or view leaves the size unchanged.
     */
    private fun fixSheetMaxHeight(){
        try {
            val displayMetrics = DisplayMetrics()
            this.activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            val lpsearch = bottom_sheet.layoutParams
            val lpcontaner = contaner.measuredHeight
            Timber.e("lpsearch ${lpcontaner.toFloat()}")
            lpsearch.height=(height-lpcontaner)
            bottom_sheet.layoutParams = lpsearch
        }catch (e:Exception){

        }

    }

    /**
     * Sets the sheet width to screen width minus x, truncated to Int. On a 1080 px screen, x = 150
     * gives 930 px and x = 0 gives the full width.
     */
    private fun fixSheetMaxWidth(x:Float){
        try {
            val displayMetrics = DisplayMetrics()
            this.activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            val lpsearch = bottom_sheet.layoutParams
            lpsearch.width= (width-x).toInt()
            bottom_sheet.layoutParams = lpsearch
        }catch (e:Exception){

        }

    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement the listener; otherwise attaching throws at once.
        if (context is OnFragmentAutoCompleteInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }



    /**
     * A row whose address is the literal "pin" hides the sheet so the point can be picked on the
     * map, unless a pin update is already active. Any other row collapses the sheet and reports
     * the place.
     */
    override fun onClickAutoCompletePlace(place: LocationPlace) {
        hideKeyboard()
        when (place.address) {
           "pin" -> {
                if(!mIsUpdateFromPin) sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }
            else -> onLocationSelected(place)
        }
    }

    /**
     * Filter results have started arriving. The sheet expands unless the text came from a pin,
     * then the loader is hidden and the height is re-fitted.
     */
    override fun onStartFilling() {
        try {
            if(!mIsUpdateFromPin)sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            loader.visibility = View.GONE
            fixSheetMaxHeight()
        }catch (e:Exception){}
    }

    /**
     * An empty result only stops the loader and re-fits the height; the sheet stays where it is.
     */
    override fun onEmpty() {
        try {
            loader.visibility = View.GONE

            fixSheetMaxHeight()
        }catch (e:Exception){
            Timber.e(e.toString())
        }
    }

    /**
     * Hides the sheet at once and asks the host to move the map 100 ms later. mTypelocation is
     * read with !! when the handler runs, not when navigateTo is called.
     */
    override fun navigateTo(place: LocationPlace) {

        try {
            hideKeyboard()
            sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        Handler().postDelayed({
            listener?.moveMapToLocation(place, mTypelocation!!)
        }, 100)

    }catch (e:InterruptedException){
}

}
    /**
     * Both the collapse and the host callback are deferred by 100 ms. sheetBehavior and
     * mTypelocation are dereferenced with !! at that later time.
     */
    fun onLocationSelected(place: LocationPlace) {
        try {
            Handler().postDelayed({
                sheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                listener?.onLocationSelected(place, mTypelocation!!)
            }, 100)

        } catch (e: InterruptedException) {
        }

    }

    /**
     * Ignored when the address string is empty or no Address came back. Otherwise it stores the
     * pin result as currentLocationPickup (id 0, locality for both name fields, first address
     * line), fills the box, switches to pickUp and hides the sheet. Because setText runs the text
     * watcher, the adapter is filtered with this address; the flag set just after keeps the
     * resulting onStartFilling from expanding the sheet.
     */
    override fun updatePickUp(address: String, adress: Address?) {
        if(address != "" && adress != null) {
            Timber.e(adress.toString())
            currentLocationPickup = LocationSaved(
                0,
                adress.locality,
                adress.locality,
                adress.getAddressLine(0),
                adress.latitude,
                adress.longitude
            )
            place_search.setText(address)
            mIsUpdateFromPin=true
            fixSheetMaxHeight()
            mTypelocation = LocationSelectType.pickUp
            sheetBehavior!!.state =  BottomSheetBehavior.STATE_HIDDEN
            send.visibility =  View.VISIBLE
            YoYo.with(Techniques.StandUp)
                .duration(1000)
                .playOn(pinIcon)
            loader.visibility =  View.GONE
        }
    }

    /**
     * Same as updatePickUp but for drop-off. It also writes currentLocationPickup, so the fav
     * buttons save whichever end the pin set last. Send is made visible only when the sheet
     * reports hidden and the box holds text.
     */
    override fun updateDropOff(address: String, adress: Address?) {
        if(address != "" && adress != null) {
            Timber.d("updateDropOff")
            currentLocationPickup = LocationSaved(
                0,
                adress.locality,
                adress.locality,
                adress.getAddressLine(0),
                adress.latitude,
                adress.longitude
            )
            place_search.setText(address)
            mIsUpdateFromPin=true
            mTypelocation = LocationSelectType.dropOff
                sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            fixSheetMaxHeight()
            if(sheetBehavior!!.state == BottomSheetBehavior.STATE_HIDDEN && place_search.text.isNotEmpty())
                send.visibility =  View.VISIBLE
            YoYo.with(Techniques.StandUp)
                .duration(1000)
                .playOn(pinIcon)
            loader.visibility =  View.GONE
        }
    }



    /**
     * Implemented by the hosting activity. onLocationSelected receives a null place when the user
     * asks to choose an end again rather than picking a result.
     */
    interface OnFragmentAutoCompleteInteractionListener {
        fun onLocationSelected(place: LocationPlace?, type: LocationSelectType)
        fun moveMapToLocation(place: LocationPlace, type: LocationSelectType)
        fun onAutoCompleteLoaded()
        fun onDismiss()
        fun onConfirmLocation()
    }

}
