/*
 * Gives fragments a shared base of Koin-injected helpers, Firebase Realtime Database references, a
 * Room location database and keyboard helpers. In onCreate it resolves database references from
 * table names held by the injected Common. It also wraps the driver node in GeoFire, builds two
 * presenters from the context and opens the Room database that onDestroy closes. onViewCreated
 * then calls setUp before listeners, so subclasses can rely on both views and these fields in
 * either method.
 */
package com.telteza.transporter.ui.base

import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.room.Room
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.remote.api.IFCMService
import com.telteza.transporter.data.local.data.remote.api.IGoogleApiService
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.roomLocation.AppDatabase
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.LocaleHelper
import com.telteza.transporter.helper.MapAnimator
import com.telteza.transporter.helper.Pigination
import com.telteza.transporter.ui.custome.BaseDialog
import com.telteza.transporter.ui.map.UserLocationPresnter
import com.telteza.transporter.ui.map.mapPresenter
import com.firebase.geofire.GeoFire
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.dallatro.uber.driver.app.Helper.pushNotification
import org.koin.android.ext.android.inject
import timber.log.Timber
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

abstract class BaseFragment : Fragment() {
    val baseDialog by inject<BaseDialog>()
    protected val localeHelper: LocaleHelper by inject()

    /**
     * Calligraphy keeps this default font config process-wide, so setting it here, before the view
     * is inflated, affects text this fragment inflates.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        CalligraphyConfig.initDefault(
                CalligraphyConfig.Builder()
                        .setDefaultFontPath("Arkhip_font.ttf")
                        .build()
        )

    }

    //setup UI
    abstract fun setUp()

    /**
     * Runs right after setUp in onViewCreated, so listeners can attach to views that setUp has
     * already prepared.
     */
    abstract fun listeners()

    /**
     * Returns true for any stored language value that is not exactly "en", not only for an Arabic
     * code.
     */
    fun isAppArabic(): Boolean {
        return prefsDao.language != "en"
    }

    fun logToUI(s: String) {
        Timber.d(s)
    }

    /**
     * Uses the window token of the fragment's root view, so it does nothing before the view exists
     * or after it is destroyed; mContext must already be set by onCreate.
     */
    fun hideKeyboard() {
        if (view != null) {
            val inputManager: InputMethodManager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view!!.windowToken, 0)
        }
    }

    /**
     * SHOW_IMPLICIT marks the request as not made explicitly by the user, so the system may
     * decline to show the keyboard.
     */
    fun showKeyboard() {
        if (view != null) {
            val inputManager: InputMethodManager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(view!!, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Makes the keyboard re-read the EditText's input attributes, for example after its input type
     * changes; unlike the helpers above it has no view check.
     */
    fun restartKeyboard(editText: EditText) {
        val inputMethodManager: InputMethodManager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.restartInput(editText)
    }

    val progressDialog by inject<ProgressDialog>()


    protected val mCustomeNotfications by inject<pushNotification>()
    protected val mService by inject<IGoogleApiService>()

    protected val mMapAnimator by inject<MapAnimator>()


    var dialog: android.app.AlertDialog? = null
    var dialogSpot: android.app.AlertDialog? = null

    /**
     * onCreate adds four raw resource IDs in a fixed order, so indexes 0 to 3 always refer to the
     * same resources.
     */
    var rawArray = ArrayList<Int>()
    val common by inject<Common>()


    var auth: FirebaseAuth? = null

    //FireBase
    var db: FirebaseDatabase? = null
    var booking: DatabaseReference? = null
    var mPresenterDriver: mapPresenter? = null

    //Fire Baser call dirver
    var drivers: DatabaseReference? = null
    var geoFireDriver: GeoFire? = null

    /**
     * Null until onCreate copies the attached context into it; every keyboard helper and both
     * presenters depend on it.
     */
    var mContext: Context? = null
    /**
     * Starts empty, with isDriverFound false; nothing in this class changes either value.
     */
    var driverID: String = ""
    var user_driver_tbl: DatabaseReference? = null
    var isDriverFound: Boolean = false
    var userLocationPresnter: UserLocationPresnter? = null

    protected val prefsDao: PrefsDao by inject()
    protected val mServerManager: ServerManager by inject()
    protected val mFCMService: IFCMService by inject()

    val mPigination by inject<Pigination>()
    var dbLocations: AppDatabase? = null
    protected val session: SessionManager by inject()
    var users: DatabaseReference? = null

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)



        rawArray.add(R.raw.assasin_creed)
        rawArray.add(R.raw.uber_style)
        rawArray.add(R.raw.game_style)
        rawArray.add(R.raw.vintage_style)

        auth = FirebaseAuth.getInstance()
        db = FirebaseDatabase.getInstance()
        // Each reference is resolved from a table name held by the injected Common, so the
        // database paths come from there.
        users = db!!.getReference(common.user_rider_tbl)
        booking = db!!.getReference(common.booking_tbl)

        //call drivre
        drivers = FirebaseDatabase.getInstance().getReference(common.driver_tbl)
        // GeoFire stores and queries locations under the driver node, so driver location data
        // lives beside the drivers' own entries.
        geoFireDriver = GeoFire(drivers)
        // onCreate runs after onAttach, so context is present here.
        mContext = context!!

        user_driver_tbl = db!!.getReference(common.user_driver_tbl)
        // Both presenters share the same context and injected dependencies, so they see the same
        // preferences and server manager.
        mPresenterDriver = mapPresenter(mContext!!, common, mServerManager, prefsDao)
        userLocationPresnter = UserLocationPresnter(mContext!!, common, mServerManager, prefsDao)

        // With destructive migration, a schema version change that has no migration drops and
        // recreates the tables, so saved locations are lost. It is closed in onDestroy.
        dbLocations = Room.databaseBuilder(mContext!!, AppDatabase::class.java, "LocationSaved").fallbackToDestructiveMigration().build()

    }

    override fun onDestroy() {
        // The safe call skips closing when onCreate never got as far as building the database.
        dbLocations?.close()
        super.onDestroy()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CalligraphyConfig.initDefault(
                CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Arkhip_font.ttf")
                        .build()
        )
        // setUp must come first so that listeners find the views it configured.
        setUp()
        listeners()

        val firebaseMessaging = FirebaseMessaging.getInstance()
        // Lets Firebase Messaging create a registration token automatically; the setting is
        // persisted across app restarts.
        firebaseMessaging.setAutoInitEnabled(true)

        // getInstance returns the default app's shared instances, so these match the values set in
        // onCreate.
        auth = FirebaseAuth.getInstance()
        db = FirebaseDatabase.getInstance()
        users = db!!.getReference(common.user_rider_tbl)


    }

    /**
     * auth is non-null only after onCreate; the Firebase sign-out runs before the local session is
     * cleared.
     */
    fun logout() {
        auth!!.signOut()
        session.logoutUser()
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * An auto-mirrored drawable flips horizontally when the layout direction is right-to-left; the
     * activity must be attached for getDrawable.
     */
    fun setMirrorRtl(res: Int, img: ImageView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val drawable: Drawable = activity!!.getDrawable(res)!!

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                drawable.isAutoMirrored = true
                img.setImageDrawable(drawable)
            }
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }
    }


}
