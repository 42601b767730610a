/*
 * Shows an incoming ride request: it loops a ringtone, reads the client's position and token from
 * the launching Intent, shows driving time, distance and address from the directions service, and
 * answers the client through a shared notification sender. The player is made in onCreate,
 * released and nulled in onPause, and made again in onResume. Accept and cancel both send and
 * close the screen at once, so replies arrive in callbacks after finish.
 */
package com.telteza.transporter.ui.booking

import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.telteza.transporter.R
import com.telteza.transporter.ui.base.BaseActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.dallatro.uber.driver.app.Helper.NotificatinLisiner

import kotlinx.android.synthetic.main.activity_customer_call.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class customerCall : BaseActivity() {
    /**
     * Nullable because onPause drops it; code running after onPause cannot assume a player exists.
     */
    var mediaPlayer: MediaPlayer? = null

    override fun setUp() {
    }

    override fun listeners() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_call)
        mediaPlayer = MediaPlayer.create(this, R.raw.ringtone)
        mediaPlayer!!.setLooping(true)
        mediaPlayer!!.start()

        // -1.0 is also the default given to getDoubleExtra, so absent extras yield the position
        // (-1.0, -1.0).
        var lat = -1.0
        var lng = -1.0

        if (intent != null) {
            lat = intent.getDoubleExtra("lat", -1.0)
            lng = intent.getDoubleExtra("lng", -1.0)
            val userToken = intent.getStringExtra("userToken")
            if (userToken != null) {
                // A missing or blank token returns early: no route is fetched and neither button
                // gets a listener, though the ringtone keeps playing.
                if (!userToken.isBlank() && userToken != "") {
                    common.clientToken = userToken
                    common.clientLocation = LatLng(lat, lng)
                    getDirectionRoad(LatLng(lat, lng))
                    setUp()
                    listeners()
                    // finish runs right after the send is queued, so the result toast comes from
                    // the callback through baseContext rather than this closing Activity.
                    btnCancel.setOnClickListener(View.OnClickListener {
                        cancelBooking(userToken)
                        finish()
                    })
                    bnAccept.setOnClickListener { v ->
                        acceptBooking(userToken)
                        Toast.makeText(baseContext, "accepted", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                } else {
                    return
                }
            } else {
                return
            }
        }
    }

    private  fun acceptBooking(clicentToken: String) {
        Log.d("clicentToken", clicentToken)
        // Title and payload are set on the shared sender before each send; cancelBooking
        // overwrites them with its own title.
        mCustomeNotfications.title = "acceptBooking"
        mCustomeNotfications.payloadData = ("{}")
        mCustomeNotfications.send(clicentToken, object : NotificatinLisiner {
            override fun success(success: String) {
                if (success == "1") {
                    Toast.makeText(
                        baseContext,
                        "Requet to rider complete accept confirmed",
                        Toast.LENGTH_SHORT
                    ).show()

                } else {
                    Toast.makeText(
                        baseContext,
                        "Your request to rider not complete!!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Runs for any reply reaching success, whether it is "1" or not; only fail skips
                // it.
                startTrackingDriver()

            }

            override fun fail(fail: String) {
                Toast.makeText(baseContext, "Your request to rider not complete!!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun startTrackingDriver(){
    }

    var userToken: String =""

    private fun cancelBooking(clicentToken: String) {
        Log.d("clicentToken", clicentToken)
        mCustomeNotfications.title = "cancel"
        mCustomeNotfications.payloadData = ("{}")
        mCustomeNotfications.send(clicentToken, object : NotificatinLisiner {
            override fun success(success: String) {
                if (success == "1") {
                    Toast.makeText(
                        baseContext, "Requet to rider complete cancle confirmed", Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(
                        baseContext, "Your request to rider not complete!!", Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun fail(fail: String) {
                Toast.makeText(baseContext, "Your request to rider not complete!!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun getDirectionRoad(locationClient: LatLng) {
        // Origin is common.mLocation, which must be set before this screen opens or the !! throws;
        // destination is the client position, which is (-1.0, -1.0) when the extras were missing.
        val url = "https://maps.googleapis.com/maps/api/directions/json?mode=driving&transit_routing_preference=less_driving&origin=${common.mLocation!!.latitude},${common.mLocation!!.longitude}&destination=${locationClient.latitude},${locationClient.longitude}&key=${resources.getString(R.string.google_diection_api)}"
        Log.d("requestApi", url)

        mService.getPath(url).enqueue(object : Callback<String?> {
            override fun onFailure(call: Call<String?>?, t: Throwable?) {

                Snackbar.make(
                    findViewById(android.R.id.content),
                    t!!.message.toString(),
                    Snackbar.LENGTH_SHORT
                ).show()
                Log.d("des doe", "" + t.message)

            }

            override fun onResponse(call: Call<String?>?, response: Response<String?>?) {
                // Only a successful response fills the fields; otherwise they keep their layout
                // values.
                if (response?.isSuccessful!!) {
                    try {
                        // Uses the first route and its first leg: with legs[0] duration text "12
                        // mins" and distance text "4.1 km", txtTime shows "12 mins" and
                        // txtDistance "4.1 km". An empty routes array or a missing key throws
                        // JSONException, which is swallowed.
                        val jsonObject = JSONObject(response.body().toString())
                        var jsonArray = jsonObject.getJSONArray("routes")
                        val mRoutes = jsonArray.getJSONObject(0)
                        val mLegs = mRoutes.getJSONArray("legs")
                        val mLeg = mLegs.getJSONObject(0)
                        val mDistance = mLeg.getJSONObject("distance")
                        val mDuration = mLeg.getJSONObject("duration")
                        txtTime.text = mDuration.getString("text")
                        txtDistance.text = mDistance.getString("text")
                        txtAddress.text = mLeg.getString("end_address")
                    } catch (e: Exception) {
                    }
                }
            }
        })

}

    override fun onResume() {
        // A player released in onPause is made again, so the ringtone loops once more.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.ringtone)
            mediaPlayer!!.setLooping(true)
        }
        // Runs on every resume, including the first, when the player from onCreate is already
        // playing.
        mediaPlayer!!.start()
        super.onResume()
    }

    override fun onStop() {
        // onPause has normally nulled the player by now, so ?. skips the release.
        mediaPlayer?.release()
        super.onStop()
    }

    override fun onPause() {
        // Released and nulled so onResume builds a new player; the !! relies on onCreate or
        // onResume having made one.
        mediaPlayer!!.release()
        mediaPlayer = null
        super.onPause()

    }

}
