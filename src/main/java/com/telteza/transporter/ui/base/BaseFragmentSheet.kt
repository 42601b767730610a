/*
 * Base for bottom-sheet dialog fragments. It gives subclasses lazily injected helpers and
 * services, and it sets a default font when each sheet is created. It also runs a fixed start-up
 * order once the view exists. That order is the subclass's setUp, then its listeners, then the
 * Firebase auth and database handles. The last step binds users to the table named by
 * common.user_rider_tbl.
 */
package com.telteza.transporter.ui.base

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View

import com.telteza.transporter.data.local.data.remote.api.IFCMService
import com.telteza.transporter.data.local.data.remote.api.IGoogleApiService
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.LocaleHelper
import com.telteza.transporter.helper.Pigination
import com.telteza.transporter.ui.custome.BaseDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dallatro.uber.driver.app.Helper.pushNotification

import org.koin.android.ext.android.inject

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

abstract class BaseFragmentSheet : BottomSheetDialogFragment() {

    var alertDialog: AlertDialog? = null


    /**
     * Koin's inject() is lazy, so each dependency is looked up on first access, not when the
     * fragment is built.
     */
    protected val prefsDao: PrefsDao by inject()
    val progressDialog : ProgressDialog by inject()
    val baseDialog : BaseDialog by inject()
    val mPigination : Pigination by inject ()
    var mContext: Context? = null
    var auth: FirebaseAuth? = null
    var db: FirebaseDatabase? = null
    var users: DatabaseReference? = null



    protected val localeHelper: LocaleHelper by inject()
    protected val mService: IGoogleApiService by inject()
    protected val mServerManager: ServerManager by inject()
    protected val mFCMService: IFCMService by inject()
    protected val mCustomeNotfications: pushNotification by inject()
    protected val common: Common by inject()

    /**
     * Called from onViewCreated before listeners(), so views already exist but auth, db and users
     * are still null.
     */
    abstract fun setUp()
    abstract  fun listeners()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the process-wide Calligraphy default again every time a sheet is created.
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Arkhip_font.ttf")
                .build()
        )

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUp()
        listeners()

        // These are assigned only after setUp() and listeners() return, so code in those methods
        // must not rely on them.
        auth = FirebaseAuth.getInstance()
        db = FirebaseDatabase.getInstance()
        users = db!!.getReference(common.user_rider_tbl)

    }
    /**
     * Returns true for any stored language other than "en", not only Arabic.
     */
    fun isAppArabic(): Boolean {
        return prefsDao.language != "en"
    }

}
