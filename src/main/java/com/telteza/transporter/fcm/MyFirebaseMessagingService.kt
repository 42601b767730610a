/*
 * Handles incoming Firebase Cloud Messaging pushes about bookings and trips. It reads the data
 * payload into a typed object, picks a handler by its title and then posts one high-priority
 * notification. Before dispatch, ForegroundCheckTask reports whether the app's process is in the
 * foreground. Each handler either acts at once (starts a screen, sends a local broadcast or posts
 * an EventBus event) or leaves a PendingIntent in the shared pendingIntent field for the
 * notification tap. createNotification clears that field before the handler runs and
 * sendNotificationAlert reads it afterwards, so that order must hold. Token refreshes are saved in
 * preferences and written to Realtime Database under the signed-in user's id.
 */
package com.telteza.transporter.fcm

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.FcmModel.DetailsCarArriveMsg
import com.telteza.transporter.data.local.data.FcmModel.DetailsInvoice
import com.telteza.transporter.data.local.data.FcmModel.DetailsNotification
import com.telteza.transporter.data.local.data.FcmModel.MessageChatNotifResponse
import com.telteza.transporter.data.local.data.FcmModel.RatingResonseNotification
import com.telteza.transporter.data.local.data.FcmModel.Tolken
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.MyBusEvent
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import com.telteza.transporter.ui.timeLineTracking.buzz
import com.telteza.transporter.ui.timeLineTracking.collection_cash
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.dallatro.uber.driver.app.Helper.pushNotification

import java.util.Random
import java.util.concurrent.ExecutionException

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Set in onCreate; driverAcceptBooking dereferences it with !!, so it relies on onCreate
     * having run before any message arrives.
     */
    private var broadcaster: LocalBroadcastManager? = null
    /**
     * Per-message state: a handler fills it and sendNotificationAlert attaches it as the content
     * intent. A null value gives a notification that opens nothing when tapped.
     */
    private var pendingIntent: PendingIntent? = null
    /**
     * Koin resolves this lazily on first access, which happens only in onNewToken.
     */
    private val prefsDao: PrefsDao by inject()

    override fun onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this)
    }

    /**
     * Display is driven by the data fields through createNotification; the notification payload's
     * body is only logged.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        remoteMessage.data.isNotEmpty().let {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            createNotification(remoteMessage)
        }

        // Check if message contains a notification payload.

        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    private fun createNotification(message: RemoteMessage) {
        var foregroud = false
        try {
            // get() blocks this thread until the background check returns. On interruption or
            // failure, foregroud keeps its false default, so the background paths are taken.
            foregroud = ForegroundCheckTask().execute(this).get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
        Log.e("foreground", foregroud.toString())

        val data = Gson().toJson(message.getData())
        // The data map is serialised and parsed again so that Gson maps the string keys onto
        // pushNotification's fields; only its title is used to choose a branch.
        val notificationData = Gson().fromJson(data, pushNotification::class.java)

        // A value in 0..999 is passed on as a string, for example "427", and parsed back as both
        // the PendingIntent request code and the notification id. A later message that draws the
        // same number replaces the earlier notification.
        val random = Random().nextInt(1000)

        var msg = ""
        // Cleared so an intent left by an earlier message can't be attached to this one.
        pendingIntent = null
        // A title that matches no branch returns before the alert, so unknown pushes show nothing.
        when (notificationData.title) {
            "acceptBooking" -> {
                driverAcceptBooking(notificationData, foregroud, random.toString())
                 msg= "Driver accept your booking !!"
            }

            "cancel" -> {
                driverCancelBooking(notificationData, foregroud)
                 msg= "Driver Cancel your booking !!"
            }
            "arrived" -> {
                val detailsNotification = Gson().fromJson(data, DetailsNotification::class.java)
                // The details field is itself a JSON string inside the data map, so it is parsed a
                // second time into its own type.
                val details = Gson().fromJson(detailsNotification.details, DetailsCarArriveMsg::class.java)
                msg= details.msg
                driverArrive(detailsNotification,foregroud,details, random.toString())
            }
            "buzz" -> {
                val detailsNotification = Gson().fromJson(data, DetailsNotification::class.java)
                val details = Gson().fromJson(detailsNotification.details, DetailsCarArriveMsg::class.java)
                msg= details.msg
                driverBuzzArrive(detailsNotification,foregroud,details, random.toString())
            }
            "chat" -> {
                val detailsNotification = Gson().fromJson(data, DetailsNotification::class.java)
                val chatMessage = Gson().fromJson(detailsNotification.details, MessageChatNotifResponse::class.java)

                // Compared case-sensitively, so "text" falls to the generic wording. For example,
                // type "Text" from sender Ali with text "hi" gives "New message from Ali : hi".
                msg = when(chatMessage.type){
                    "Audio" ->{
                        "You have new recorded message from "+chatMessage.senderName
                    }
                    "Image" ->{
                        "You have new photo message from "+chatMessage.senderName
                    }
                    "Text" ->{
                        "New message from "+chatMessage.senderName+ " : "+chatMessage.text
                    }
                    else -> {
                        "You have new messsage from "+chatMessage.senderName
                    }
                }
                ReciveChat(foregroud,random.toString(),chatMessage)
            }

            "rate" -> {
                Timber.d("message.data "+message.data)
                Timber.d("message.data "+data)
                // Unescape the nested JSON so it parses as an object
                val cleanedData = data.replace("\\","").replace("\"{\"","{\"").replace("\"}\"","\"}")
                Timber.d("message.data "+cleanedData)
                val ratingNotification = Gson().fromJson(cleanedData, RatingResonseNotification::class.java)
                msg= "Please rate your driver with last trip"
                RateDriver(ratingNotification,foregroud,random.toString())
            }

            "invoice" -> {
                val detailsNotification = Gson().fromJson(data, DetailsNotification::class.java)
                val details = Gson().fromJson(detailsNotification.details, DetailsInvoice::class.java)
                msg= "Please review your invoice to pay to capitan."
                showInvoiceCash(details,foregroud,random.toString())
            }
            else -> return
        }
        // Only handled titles reach here. Branches that set no pendingIntent send the alert with
        // none.
        sendNotificationAlert(msg, CHANNEL_ID, random.toString())
    }

    /**
     * Only logs. The alert for "arrived" is sent with the message text and no content intent.
     */
    private fun driverArrive(detailsNotification: DetailsNotification,foregroud:Boolean,details:DetailsCarArriveMsg, random: String) {

        Log.d(TAG, "details dtaa: ${details.msg}")
    }
    private fun driverBuzzArrive(detailsNotification: DetailsNotification,foregroud:Boolean,details:DetailsCarArriveMsg, random: String) {
        // In both states the buzz screen is started immediately with the message under key "buzz".
        // Only the background path also clears the task and keeps an intent for the notification.
        if(foregroud) {

            val intent = Intent(baseContext, buzz::class.java)
            val bundle = Bundle()
            bundle.putSerializable("buzz", details.msg) // use bundle to pass data to other activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // to start activity from service
            intent.putExtras(bundle)
            startActivity(intent)
        }
        else if(!foregroud) {
            val intent = Intent(baseContext, buzz::class.java)
            val bundle = Bundle()
            bundle.putSerializable("buzz", details.msg) // use bundle to pass data to other activity
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) // to start activity from service
            intent.putExtras(bundle)
            startActivity(intent)
            // Android 10+ blocks that start from the background: the alert opens the screen instead
            pendingIntent = PendingIntent.getActivity(this, random.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        Log.d(TAG, "details dtaa: ${details.msg}")
    }

    /**
     * Starts nothing itself; in both states it only prepares the intent that opens
     * TimeLineTracking at the chat for order_id. The background variant adds NEW_TASK and
     * CLEAR_TASK so the tap opens a fresh task.
     */
    private fun ReciveChat(foregroud:Boolean, random: String ,details: MessageChatNotifResponse) {
        if(foregroud) {
            val intent = Intent(this, TimeLineTracking::class.java)
            intent.putExtra("order_id",details.orderID)
            intent.putExtra("open_chat",true)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            pendingIntent = PendingIntent.getActivity(this, random.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        }
        else if(!foregroud) {
            val intent = Intent(this, TimeLineTracking::class.java)
            intent.putExtra("order_id",details.orderID)
            intent.putExtra("open_chat",true)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) // to start activity from service
            pendingIntent = PendingIntent.getActivity(this, random.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * The order id comes from two levels of details, which is why the "rate" payload must first be
     * unescaped into nested objects.
     */
    private fun RateDriver(data: RatingResonseNotification, foregroud:Boolean,random: String) {


        // When in the foreground, collection_cash is opened at once in a cleared task and no
        // content intent is set. In the background, only the notification tap opens it.
        if(foregroud) {
            val intent = Intent(baseContext, collection_cash::class.java)
            val bundle = Bundle()
            bundle.putSerializable("order_id", data.details.details.orderid) // use bundle to pass data to other activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) // to start activity from service
            intent.putExtras(bundle)
            startActivity(intent)
        }
        else if(!foregroud) {
            val intent = Intent(this, collection_cash::class.java)
            intent.putExtra("order_id",data.details.details.orderid)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) // to start activity from service
            pendingIntent = PendingIntent.getActivity(this, random.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        }


    }

    private fun showInvoiceCash(details:DetailsInvoice,foregroud:Boolean, random:String){
        if(foregroud) {
            // Posts a "rating" event carrying the order id and an empty RemoteMessage to the
            // default EventBus for subscribers in the running UI; the alert then has no content
            // intent.
            EventBus.getDefault().post(MyBusEvent(details.orderid, "rating", RemoteMessage(Bundle())))

        }
        else if(!foregroud) {
            Log.d(TAG, "details dtaa: ${details.orderid}")
            val intent = Intent(baseContext, collection_cash::class.java)
            val bundle = Bundle()
            bundle.putSerializable("order_id", details.orderid) // use bundle to pass data to other activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // to start activity from service
            intent.putExtras(bundle)
            startActivity(intent)
            // Android 10+ blocks that start from the background: the alert opens the screen instead
            pendingIntent = PendingIntent.getActivity(this, random.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun driverAcceptBooking(notificationData: pushNotification,foregroud:Boolean, random:String) {
        Log.d(TAG, "DiverAccept:")
        if (foregroud) {
            // Delivered only to receivers registered with LocalBroadcastManager for the action
            // "DiverAccept"; the order_id extra is sent empty.
            val intent = Intent("DiverAccept")
            intent.putExtra("order_id", "")
            broadcaster!!.sendBroadcast(intent)
        } else {

            // In the background, the tap opens TimeLineTracking with no extras.
            val intent = Intent(this, TimeLineTracking::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            pendingIntent = PendingIntent.getActivity(this, random.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable {
        })


    }

    /**
     * Only logs; the cancel alert is sent with no content intent.
     */
    private fun driverCancelBooking(notificationData: pushNotification, foregroud:Boolean) {
        Log.d(TAG, "DiverCancel:")
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable {
        })
    }

    /**
     * Reads the pendingIntent field rather than taking it as a parameter, so it must be called
     * after the message's handler. random must be a decimal integer string or parseInt throws.
     */
    fun sendNotificationAlert(content: String, id: String,random: String) {
        val mNotifyMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // One channel for every message: on API 26+ a channel stays in the app's settings.
        val notificationBuilder = NotificationCompat.Builder(this, id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(alarmSound).setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

        // On API 26+ a notification whose channel doesn't exist is not shown, so the channel is
        // created before notify. Creating it again with the same id keeps the existing channel's
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(id, getString(R.string.app_name), importance)
            val description = applicationContext.getString(R.string.app_name)

            // Configure the notification channel.
            notificationChannel.description = description
            notificationChannel.setShowBadge(true)
            notificationChannel.canShowBadge()
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = applicationContext.getColor(R.color.colorPrimaryDark)
            notificationChannel.enableVibration(true)
            mNotifyMgr.createNotificationChannel(notificationChannel)
        }
        // Reusing the id from the PendingIntent request code ties each notification to its own
        // intent. FLAG_UPDATE_CURRENT refreshes the extras of an intent that matches one made
        // earlier with the same code.
        mNotifyMgr.notify(Integer.parseInt(random), notificationBuilder.build())


    }

    /**
     * Runs the check off the calling thread; createNotification waits on it with get().
     */
    private inner class ForegroundCheckTask : AsyncTask<Context, Void, Boolean>() {

        override fun doInBackground(vararg params: Context): Boolean? {
            val context = params[0].applicationContext
            return isAppOnForeground(context)
        }

        private fun isAppOnForeground(context: Context): Boolean {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A null process list counts as not in the foreground.
            val appProcesses = activityManager.runningAppProcesses ?: return false
            val packageName = context.packageName
            for (appProcess in appProcesses) {
                // Only the process named exactly after the package is checked. Other app processes
                // with suffixed names never match.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                    return true
                }
            }
            return false
        }


    }

    /**
     * The token is stored locally first, so it is kept even when no user is signed in and the
     * database write below is skipped.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token")
        // Save the token in the shared preferences

        prefsDao.fireBaseToken = token

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        val database = FirebaseDatabase.getInstance()
        val myRef = database.getReference(Common.getInstance().token_tbl)

        val updtatedToken = Tolken(token)
        // With no signed-in user nothing is written, and this method does not try again later.
        // Otherwise the Tolken replaces the value under token_tbl/uid.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            myRef.child(FirebaseAuth.getInstance().getCurrentUser()!!.getUid()).setValue(updtatedToken)
        }
    }

    companion object {

        private val TAG = "MyFirebaseMsgService"
        /**
         * Passed as the channel id for every alert, so all pushes share one channel in the app's
         * notification settings.
         */
        private val CHANNEL_ID = "pushes"
    }
}
