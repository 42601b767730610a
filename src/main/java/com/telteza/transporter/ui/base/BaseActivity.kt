/*
 * Base class for the app's screens. A LocalizationActivityDelegate wraps the base context,
 * application context and resources so that the chosen language applies to every screen. onCreate
 * sets the layout direction before super.onCreate, then opens a Room database that onDestroy
 * closes, and fills the Firebase references and the location presenter. Helpers are injected
 * lazily through Koin. Subclasses implement setUp and listeners and use the shared helpers for
 * alerts, the keyboard, fragment swaps and logout.
 */
package com.telteza.transporter.ui.base

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.room.Room

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.remote.api.IDirectionMapService
import com.telteza.transporter.data.local.data.remote.api.IFCMService
import com.telteza.transporter.data.local.data.remote.api.IGoogleApiService
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.roomLocation.AppDatabase
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.di.contextModule
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.LocaleHelper
import com.telteza.transporter.helper.MapAnimator
import com.telteza.transporter.helper.Pigination
import com.telteza.transporter.ui.map.UserLocationPresnter
import com.telteza.transporter.ui.splash.SplashActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.dallatro.uber.driver.app.Helper.pushNotification
import com.tapadoo.alerter.Alerter

import java.util.Locale

import org.koin.android.ext.android.inject
import org.koin.core.context.loadKoinModules

/**
 * Also implements OnLocaleChangedListener, so the delegate calls back into onBeforeLocaleChanged
 * and onAfterLocaleChanged when the language is switched.
 */
abstract class BaseActivity : AppCompatActivity(), OnLocaleChangedListener {
    /**
     * Holds "BaseActivity" until setTagName replaces it with the subclass's class name.
     */
    var TAG:String="BaseActivity"
    var db: FirebaseDatabase? = null
    var users: DatabaseReference? = null
    var user_driver_tbl: DatabaseReference? = null
    var booking: DatabaseReference? = null
    var auth: FirebaseAuth? = null
    var prefs: SharedPreferences? = null
    var mContext: Context? = null
    var userLocationPresnter: UserLocationPresnter? = null

    // Database
    var dbLocations: AppDatabase? = null

    var dialogWaiting: AlertDialog? = null

    /**
     * Each injected value below is resolved on first access, not at construction. The read of
     * common in onCreate therefore happens before loadKoinModules(contextModule(this)) runs.
     */
    val progressDialog: ProgressDialog by inject()

    val common: Common by inject()

    protected val localeHelper: LocaleHelper by inject()

    protected val prefsDao: PrefsDao by inject()

    val session: SessionManager by inject()

    protected val mService: IGoogleApiService by inject()

    protected val mServerManager: ServerManager by inject()

    protected val pigination: Pigination by inject()

    protected val mFCMService: IFCMService by inject()

    protected val mCustomeNotfications: pushNotification by inject()

    protected val mDirectionMapService: IDirectionMapService by inject()

    protected val mMapAnimator: MapAnimator by inject()

    /**
     * Built when the object is constructed, because attachBaseContext uses it before onCreate is
     * reached.
     */
    private val localizationDelegate = LocalizationActivityDelegate(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        // The listener is registered before delegate.onCreate, so locale callbacks reach this
        // activity from the start.
        this.localizationDelegate.addOnLocaleChangedListener(this)
        this.localizationDelegate.onCreate()
        mContext = this
        prefs = getSharedPreferences("com.virdim.app", Context.MODE_PRIVATE)

        // Direction is written into the configuration before super.onCreate, so views inflated
        // afterwards see it.
        val config = this.resources.configuration
        val lang=common.langUI
        config.setLayoutDirection(Locale(lang))
        this.resources.updateConfiguration(config, this.resources.displayMetrics)
        // Only "ar" gives right-to-left; every other language gives left-to-right. The window
        // direction comes from the delegate's language, while the configuration above comes from
        // common.langUI.
        if (this.getCurrentLanguage().getLanguage() == "ar") {
            this.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            this.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR

        }

        // Room is built only after super.onCreate, once the activity is fully set up.
        super.onCreate(savedInstanceState)

        // A new builder runs on every onCreate and is closed in onDestroy. With
        // fallbackToDestructiveMigration, a schema version change that has no migration drops and
        // recreates the tables, which loses the saved locations.
        dbLocations= Room.databaseBuilder(applicationContext,
                AppDatabase::class.java, "LocationSaved")
                    .fallbackToDestructiveMigration()
                    .build()

        val firebaseMessaging:FirebaseMessaging=FirebaseMessaging.getInstance();
        // Turns on automatic token generation for Firebase Cloud Messaging.
        firebaseMessaging.isAutoInitEnabled=true;


        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Registers a Koin module built around this activity, and does so again on every onCreate.
        loadKoinModules(contextModule(this))
        mContext = this@BaseActivity
        auth = FirebaseAuth.getInstance()
        db = FirebaseDatabase.getInstance()
        // db was assigned on the line above, so these !! calls do not throw here.
        users = db!!.getReference(common.user_rider_tbl)
        booking = db!!.getReference(common.booking_tbl)
        // The presenter gets the activity context, the shared Common object, the server manager
        // and the preference DAO.
        userLocationPresnter= UserLocationPresnter(mContext!!,common,mServerManager,prefsDao)

        user_driver_tbl= db!!.getReference(common.user_driver_tbl)

    }
    /**
     * get activity name
     */
    fun  setTagName(self:Activity){
        // Uses the activity's class name relative to the package, e.g. "ui.splash.SplashActivity".
        TAG= self.localClassName
    }

    override fun onBeforeLocaleChanged() {
    }

    /**
     * Only the resource configuration is updated here. The window's layoutDirection keeps the
     * value set in onCreate until the activity is created again.
     */
    override fun onAfterLocaleChanged() {
        val config = this.resources.configuration
        config.setLayoutDirection(Locale(this.getCurrentLanguage().getLanguage()))
        this.resources.updateConfiguration(config, this.resources.displayMetrics)
    }

    override fun onResume() {
        super.onResume()
        // Writes the delegate's language back into common.langUI, which the next onCreate reads to
        // set the layout direction. The delegate's onResume then runs after it.
        common.langUI= getCurrentLanguage().getLanguage()
        this.localizationDelegate.onResume(this)
    }

    override fun onDestroy() {
        // Closes the Room instance opened in this activity's onCreate. The ?. skips it if onCreate
        // never reached the builder.
        dbLocations?.close()
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the incoming context so that resources resolved from it use the selected locale.
        super.attachBaseContext(this.localizationDelegate.attachBaseContext(newBase))
    }

    override fun getApplicationContext(): Context {
        return this.localizationDelegate.getApplicationContext(super.getApplicationContext())
    }

    override fun getResources(): Resources {
        return this.localizationDelegate.getResources(super.getResources())
    }

    fun setLanguage(language: String) {
        this.localizationDelegate.setLanguage(this, language)
    }

    fun setLanguage(language: String, country: String) {
        this.localizationDelegate.setLanguage(this, language, country)
    }

    fun setLanguage(locale: Locale) {
        this.localizationDelegate.setLanguage(this, locale)
    }

    fun getCurrentLanguage(): Locale {
        return this.localizationDelegate.getLanguage(this)
    }

    private fun restartApp() {
        val mStartActivity = Intent(applicationContext, SplashActivity::class.java)
        val mPendingIntentId = 123456
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
        // this one is created.
        val mPendingIntent = PendingIntent.getActivity(applicationContext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT)
        val mgr = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires SplashActivity about 100 ms after System.exit ends the process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
        System.exit(0)
    }


    /**
     * Every concrete screen must implement setUp and listeners. This class only declares them.
     */
    abstract fun setUp()

    abstract fun listeners()


    fun setMirrorRtl(res:Int,img:ImageView){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }
        val drawable = getDrawable(res)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            drawable!!.setAutoMirrored(true)
            img.setImageDrawable(drawable)
        }
    }

    /**
     *error [R.drawable.ic_error]
     * success app icon [R.drawable.ic_action_name]
     */
    fun showMessage(baseActivity:Activity, str:Int, isprogress:Boolean = false, icon:Int=R.drawable.ic_error){

        // str is a string resource id. By default there is no progress bar and the icon is
        // ic_error.
        Alerter.create(baseActivity)
                .setText(str)
                .enableProgress(isprogress)
                .setBackgroundColorRes(R.color.appcolor)
                .setProgressColorRes(R.color.colorAccent)
                .setIcon(icon)
                .show()
    }
    fun showMessage(baseActivity:Activity, str:String){

        // Takes plain text and sets no icon, so Alerter's default icon is shown.
        Alerter.create(baseActivity)
                .setText(str)
                .setBackgroundColorRes(R.color.appcolor)
                .setProgressColorRes(R.color.colorAccent)
                .show()
    }
    fun showMessageCorrect(baseActivity:Activity, str:String){

        // Same as the plain-text form, but with the ic_action_name icon for success.
        Alerter.create(baseActivity)
                .setText(str)
                .setBackgroundColorRes(R.color.appcolor)
                .setProgressColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_action_name)
                .show()
    }
    fun showMessageError(baseActivity:Activity, str:String){

        // Red background with ic_error, used for errors.
        Alerter.create(baseActivity)
                .setText(str)
                .setBackgroundColorRes(R.color.red)
                .setProgressColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_error)
                .show()
    }
    fun hideMessage(){
        // Hides whichever Alerter is currently showing.
        Alerter.hide()
    }


    fun hideKeyboard() {
        // Check if no view has focus:
        val view = this.currentFocus
        // Nothing happens when no view has focus, since a window token is needed to hide the
        // keyboard.
        if (view != null) {
            val inputManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    fun restartKeyboard(editText: EditText) {
        // Restart input on the given field.
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The input method resets its state for this field, for example after its text or input
        // type changes.
        imm.restartInput(editText)
    }

    fun loadFragment(container:Int, fragment: Fragment?):Boolean
    {
        // A null fragment returns false and starts no transaction. Otherwise replace removes
        // whatever is in the container, and commit applies the change asynchronously.
        if (fragment!=null) {
            supportFragmentManager.beginTransaction()
                    .replace(container, fragment)
                    .commit()
            return true

        }
             return false
    }
    fun logout(){
        // auth is set in onCreate, so calling logout before then throws. After the Firebase
        // sign-out, the session is cleared through SessionManager.
        auth!!.signOut()
        session.logoutUser()
        FirebaseAuth.getInstance().signOut()
    }
}
