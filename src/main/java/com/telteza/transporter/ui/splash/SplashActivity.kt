/*
 * Decides which screen follows the splash screen, and loads location patterns from the server into
 * shared state. onCreate calls setUp, which does two things. On the first launch it opens the
 * language screen straight away. On later launches it starts a 1500 ms timer running mRunnable and
 * starts the session check. The session check sets isLogin from an asynchronous callback, and
 * mRunnable reads isLogin only when the timer fires. When location permission is missing, the
 * routing carries on in onRequestPermissionsResult after the user answers the system dialog.
 */
package com.telteza.transporter.ui.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.SessionLoginCallBack
import com.telteza.transporter.data.local.data.remote.api.CallBack
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.model.PatternResponse
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import com.telteza.transporter.ui.login.LoginActivity
import com.telteza.transporter.ui.map.MapsActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import timber.log.Timber

class SplashActivity : BaseActivity() {

    private var splashTread: Thread? = null
    /**
     * Delay in milliseconds before mRunnable runs, passed to postDelayed in setUp.
     */
    private val SPLASH_DELAY: Long = 1500
    private var mDelayHandler: Handler? = null
    /**
     * Written by the callbacks in checkLogin and read once by mRunnable, so only a session check
     * that finishes within SPLASH_DELAY counts as logged in.
     */
    var isLogin:Boolean = false
    private lateinit var remoteConfig: FirebaseRemoteConfig


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        when (requestCode) {
            // Only the first grant result is tested here, then fine location is checked again
            // directly. If the user refuses, no branch starts another screen.
            common.REQUEST_GPS_PERMISSSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {

                    // A value of "true", empty or null leads to login. The value "false", written
                    // on first run in setUp, leads to the language screen instead.
                    if ((prefsDao.firstlangugeSet.equals("true")) || (prefsDao.firstlangugeSet.equals("")) || (prefsDao.firstlangugeSet == null)) {
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    } else {
                        val intent = Intent(this, ChooseCountryLanguageActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                        startActivity(intent)
                        finish()
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /*Runs when timer is finished and launches the maps activity,
     or the login or language screen according to shared preferences */
    internal val mRunnable: Runnable = Runnable {

        // Logged-in users go to the map without any permission check.
        if(isLogin == true) {
                var intent = Intent(this.applicationContext, MapsActivity::class.java)
                startActivity(intent)
                finish()
        }
        else {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // Both location permissions are requested together if either one is missing. The
            // answer comes back through onRequestPermissionsResult under REQUEST_GPS_PERMISSSION.
            if (ContextCompat.checkSelfPermission(
                    this,
                    permissions[0]
                ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    this,
                    permissions[1]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    common.REQUEST_GPS_PERMISSSION
                )
            } else {
                // This is the same routing rule as in onRequestPermissionsResult, used when both
                // permissions were already granted.
                if ((prefsDao.firstlangugeSet.equals("true"))
                    || (prefsDao.firstlangugeSet.equals("")) ||
                    (prefsDao.firstlangugeSet == null)) {
                    var intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    var intent = Intent(this@SplashActivity, ChooseCountryLanguageActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Removes pending code execution
        if(mDelayHandler != null){
            // Drops the delayed runnable so that a destroyed activity does not start another
            // screen.
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        setUp() //setting up the UI after content is set

    }


    override fun listeners() {

    }

    override fun setUp() {
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        // Every later launch passes this test, because the first-run branch writes "false". A
        // fresh install, where the value is null or empty, takes the else branch.
        if (!prefsDao.firstRun.equals("true") &&
            !prefsDao.firstRun.equals("") && prefsDao.firstRun != null) {
            // The handler is created on the main thread, so mRunnable runs on the UI thread.
            mDelayHandler = Handler()
            mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
            // The session check runs at the same time as the timer, and its result must arrive
            // before the delay ends.
            checkLogin()
        } else {
            var intent = Intent(this@SplashActivity, ChooseCountryLanguageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(intent)
            finish()
            // These preference writes still run after finish(), since finish only schedules the
            // activity to close.
            prefsDao.firstRun = "false"
            // The language is not chosen yet: until it is, a later start without a session opens
            // the language screen again.
            prefsDao.firstlangugeSet = "false"
        }

        // The pattern request is sent on both branches, including after finish() on first run.
        ServerManager.instance.pattern(mContext!!, object  : CallBack {
            override fun SUCCESS(result: String) {
                    val response = JSONObject(result.toString())
                    val patternResponse = common.parserJson.fromJson(response.toString(), PatternResponse::class.java)
                    var data = patternResponse!!.data
                        for (i in 0..data!!.size - 1) {
                            // Only the part before the first comma is kept, in lower case. For
                            // example, "Abc,Def" becomes "abc".
                            var value = data[i]!!.location!!.split(",")
                            var lowers = value[0].toLowerCase()
                            Timber.d("Location pattern "+lowers)
                            data[i]!!.location=lowers
                        }
                    // Publishes the normalised list app-wide through common.regions.
                    common.regions = patternResponse.data as ArrayList<PatternResponse.Data>

            }

            override fun ERROR(msg: String) {

            }
        })

    }
    fun checkLogin(){
        session.checkLogin(object : SessionLoginCallBack {
            override fun didLoginSuccess() {
                //user is logged in
                userConfig = session.getUserDetails()
                isLogin = true
                // The auth key refresh and the Firebase token refresh are started independently,
                // with no ordering between them.
                refreshToken() //reset auth_token
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
                    if (!task.isSuccessful) {
                        // If the token fetch fails, the Firebase token is not sent to the server.
                        return@OnCompleteListener
                    }
                    val token = task.result.token
                    refreshFireBaseToken(token) //reset fireBase token

                })

            }

            override fun didLoginFail() {

                isLogin = false
            }

        })
    }

    fun refreshToken(){

        mServerManager.refreshAuthKey(this, object : CallBack {
            override fun SUCCESS(result: String) {
                // The new auth token replaces the old one in userConfig, and the whole login
                // session is saved again.
                userConfig.auth_token = result.toString()
                //save login details
                session.createLoginSession(userConfig)
            }

            override fun ERROR(msg: String) {
            }
        })

    }
    fun refreshFireBaseToken(token : String){
        // Sends the device's Firebase token to the server; both responses are ignored.
        mServerManager.refreshFireBaseKey(token,this, object : CallBack {
            override fun SUCCESS(result: String) {
                }

            override fun ERROR(msg: String) {

            }
        })

    }

}
