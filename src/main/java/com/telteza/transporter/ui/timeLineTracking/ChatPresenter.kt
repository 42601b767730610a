/*
 * Runs the chat for one order: it reads messages from Firebase Realtime Database under the order's
 * ID, writes new ones there, and then sends a push notification to the receiver's stored device
 * token. Images and audio are first uploaded to Firebase Storage, and their download URLs are set
 * on a Message before it goes through sendMessages. Results go back through the delegate, which
 * must be set first, because the callbacks that report to it dereference it with !!. orderID,
 * senderID and recieverID must also be assigned first, since they build the database paths, the
 * storage paths and the token lookup. Audio is fetched with Retrofit into the app's external files
 * directory, where checkFileExist later looks for it.
 */
package com.telteza.transporter.ui.timeLineTracking

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

import androidx.core.content.ContextCompat

import com.telteza.transporter.data.local.data.ChatType
import com.telteza.transporter.data.local.data.FcmModel.Details
import com.telteza.transporter.data.local.data.FcmModel.Tolken
import com.telteza.transporter.data.local.data.Message
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.helper.extentions.toStringJson
import com.telteza.transporter.ui.splash.userConfig
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.dallatro.uber.driver.app.Helper.NotificatinLisiner
import com.dallatro.uber.driver.app.Helper.pushNotification

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * chatRefresnceChat is the root of all chats, with children keyed by order ID and then by message
 * chatID; mCustomeNotfications is a single sender whose title and payload are overwritten on each
 * notification.
 */
class ChatPresenter(val mContext: Context, val common: Common, val mServerManager: ServerManager,
                    val chatRefresnceChat: DatabaseReference, var db: FirebaseDatabase,
                    var mCustomeNotfications: pushNotification
) {
    /**
     * Nullable but dereferenced with !! in callbacks, so a callback that arrives while this is
     * null throws.
     */
    var delegate: ChattDelegate? = null
    var senderID: String =""
    var recieverID: String =""
    var orderID: String = ""
    /**
     * Holds the handle returned by addValueEventListener, so the caller can detach the live
     * listener later.
     */
    var moreListener: ValueEventListener? = null



    /**
     * One-time read of every message of the order, ordered by the timestamp child; the whole
     * snapshot goes to didReadMessages, and a cancelled read goes to didGetMessagesFail.
     */
    fun readMessages() {
        chatRefresnceChat
            .child(orderID)
            .orderByChild("timestamp")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    delegate!!.didReadMessages(dataSnapshot)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    delegate!!.didGetMessagesFail()
                }
            })
    }

    /**
     * The listener stays attached until the chat removes moreListener. limitToLast(1) means each
     * later change delivers only the newest message, so the delegate gets one message per update.
     */
    fun readMessagesMore() {
        // Each call replaces the stored handle with the handle of the newly attached listener.
        moreListener = chatRefresnceChat
            .child(orderID)
            .orderByChild("timestamp")
            .limitToLast(1)
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    delegate!!.didReadMoreMessages(dataSnapshot)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    delegate!!.didGetMessagesFail()
                }
            })
    }


    /**
     * Stamps the message with time, order and sender name, writes it at orderID/chatID, and then
     * sends a notification to the receiver.
     */
    fun sendMessages(message: Message) {
        val locale = Locale("en", "US")
        // A fixed en-US locale keeps the digits ASCII, and every field has a fixed width, so
        // sorting these strings as text matches time order for orderByChild. SSSSSS pads
        // milliseconds to six digits, so 123 ms becomes "000123".
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", locale).format(Date())
        message.timestamp = timestamp
        message.orderID = orderID
        message.senderName = userConfig.uname

        // The chatID is the key, so writing a message whose chatID already exists replaces the
        // stored one.
        val messageRef = chatRefresnceChat.child(orderID).child(message.chatID)
        val task = messageRef.setValue(message)
        // The notification goes out only after the write succeeds; the failure listener is empty,
        // so the delegate hears nothing when a write fails.
        task.addOnSuccessListener {
            delegate!!.didSendMessagSuccess()
            message.orderID = orderID
            sendMessageNotification(message)
        }.addOnFailureListener {
        }


    }

    /**
     * Finds the receiver's entry in the token table by key. Keys are unique within a node, so the
     * query matches at most one child, and when the receiver has no token no notification is sent.
     */
    fun sendMessageNotification(message: Message) {
        val tokensRef = db.getReference(common.token_tbl)
        val query = tokensRef.orderByKey().equalTo(recieverID)
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapShot: DataSnapshot) {
                for (postSnapShot in dataSnapShot.children) {
                    val tokens = postSnapShot.getValue(Tolken::class.java)
                    // Throws if the child cannot be mapped to Tolken.
                    val token = tokens!!.token
                    val notificationBody = Details(Gson().toJson(Tolken(common.tokenID)),
                        message.toStringJson())
                    // These fields live on the shared sender and are set just before send, so
                    // every notification carries the title "chat" and the message JSON as its
                    // payload.
                    mCustomeNotfications.title = "chat"
                    mCustomeNotfications.payloadData = message.toStringJson()

                    mCustomeNotfications.send(
                        token,
                        object : NotificatinLisiner {
                            override fun success(result: String) {

                            }

                            override fun fail(result: String) {

                            }
                        })
                }

            }

            override fun onCancelled(p0: DatabaseError) {
            }
        })


    }

    fun seenMessage() {

    }

    /**
     * Uploads an image as two files, first the original and then its thumbnail, one after the
     * other. Only when both succeed is the Image message sent and didStoreImage called; if either
     * upload fails, the dialog is hidden and the message is dropped.
     */
    fun storeInFirebase(context: Context, thumnail: ByteArray, orginal: ByteArray) {
        // A context that is not an Activity throws ClassCastException here.
        val progressDialogUploading = ProgressDialog(context as Activity?)
        progressDialogUploading.setTitle("Uploading...")
        progressDialogUploading.show()
        val message = Message(Utilites.getInstance().generateID(8), "", ChatType.Image.toString(), "",
            "", senderID, recieverID, "", "0")
        val storage = FirebaseStorage.getInstance()
        val storageReference = storage.reference
        // The path is pictures/<orderID>/<orderID>_<8-char id>; it is a var because the thumbnail
        // upload reuses it.
        var ref = storageReference.child("pictures/" + orderID + "/" + orderID + "_" + Utilites.getInstance().generateID(8))
        // upload the original first, then its thumbnail
        uploadToFireStore(ref, orginal, progressDialogUploading, object : CallBackFireStore {
            override fun success(result: String) {
                message.MediaPathUrl = result

                // The thumbnail gets "_thumb_" and a fresh random id, so it never overwrites the
                // original.
                ref = storageReference.child("pictures/" + orderID + "/" + orderID + "_thumb_" + Utilites.getInstance().generateID(8))
                uploadToFireStore(ref, thumnail, progressDialogUploading, object : CallBackFireStore {
                    override fun success(result: String) {
                        message.MediaPathTumbUrl = result
                        progressDialogUploading.hide()
                        sendMessages(message)
                        delegate!!.didStoreImage()

                    }

                    override  fun fail() {
                        progressDialogUploading.hide()
                    }


                })

            }

            override fun fail() {
                progressDialogUploading.hide()
            }


        })


    }


    /**
     * Uploads a recorded audio file under Record/<orderID>/. Unlike images, the message ID is the
     * given fileRecordNameID and not a generated one.
     */
    fun storeAudioInFirebase(context: Context, uri: Uri, fileRecordNameID: String) {
        val progressDialogUploading = ProgressDialog(context as Activity?)
        progressDialogUploading.setTitle("Uploading...")
        progressDialogUploading.show()
        val message = Message(fileRecordNameID, "",
                ChatType.Audio.toString(), "",
                "", senderID, recieverID, "", "0")


        val storage = FirebaseStorage.getInstance()
        val storageReference = storage.reference

        val ref = storageReference.child("Record/" + orderID + "/" + orderID + "_" + Utilites.getInstance().generateID(8))
        uploadToFireStore(ref, uri, progressDialogUploading, object : CallBackFireStore {
            override fun success(result: String) {
                message.MediaPathUrl = result
                // The message is sent before the dialog is hidden and didStoreAudio runs.
                sendMessages(message)
                progressDialogUploading.hide()
                delegate!!.didStoreAudio()
            }

            override fun fail() {
                progressDialogUploading.hide()
            }


        })


    }

    /**
     * putBytes is chained to a download-URL request. If the upload fails, its exception is
     * rethrown, which fails the chained task, so the completion listener calls fail. On success,
     * the Uri from ref.downloadUrl is passed to success as a string.
     */
    fun uploadToFireStore(ref: StorageReference, orginal: ByteArray, progressDialogUploading: ProgressDialog, callback: CallBackFireStore) {
        val task = ref.putBytes(orginal).continueWithTask { task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    throw it
                }
                // Reached only if the upload failed without an exception; the download URL is
                // still requested afterwards.
                progressDialogUploading.hide()
            }
            ref.downloadUrl
        }
        task.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                progressDialogUploading.hide()
                val downStorageOrginal = task.result
                Timber.d("downStorageOrginal $downStorageOrginal")
                callback.success(downStorageOrginal.toString())


            } else {
                callback.fail()
            }
        }
    }

    /**
     * Same chain as the byte-array overload, but it uploads from a Uri with putFile.
     */
    fun uploadToFireStore(ref: StorageReference, orginal: Uri, progressDialogUploading: ProgressDialog, callback: CallBackFireStore) {
        // An exception thrown while the upload is being started is caught here, and neither
        // callback runs.
        try {

            val task = ref.putFile(orginal).continueWithTask { task ->
                if (!task.isSuccessful) {
                    task.exception?.let {
                        throw it
                    }
                    progressDialogUploading.hide()
                }
                ref.downloadUrl
            }
            task.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    progressDialogUploading.hide()
                    val downStorageOrginal = task.result
                    Timber.d("downStorageOrginal $downStorageOrginal")
                    callback.success(downStorageOrginal.toString())


                } else {
                    callback.fail()
                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Uploads one image straight to pictures/<orderID>_<8-char id>, without a subfolder or a
     * thumbnail. The message is built only after the upload succeeds, and the delegate is not
     * called on either path.
     */
    fun storeInFirebase(context: Context, uri: Uri) {


        val progressDialogUploading = ProgressDialog(context as Activity)
        progressDialogUploading.setTitle("Uploading...")
        progressDialogUploading.show()
        val storage = FirebaseStorage.getInstance()
        val storageReference = storage.reference

        val ref = storageReference.child("pictures/" + orderID + "_" + Utilites.getInstance().generateID(8))
        val task = ref.putFile(uri).continueWithTask { task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    throw it
                }
                progressDialogUploading.hide()
            }
            ref.downloadUrl
        }
        task.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                progressDialogUploading.hide()
                val downStorage = task.result
                Timber.d("downStorage $downStorage")

                // The download URL of the upload is passed into the new Image message, which then
                // goes through sendMessages.
                val message = Message(Utilites.getInstance().generateID(8), "", ChatType.Image.toString(), downStorage.toString(),
                    "", senderID, recieverID,"","0")
                sendMessages( message)

            } else {
                progressDialogUploading.hide()
            }
        }
    }

    /**
     * Returns true only when storage permission is granted and the file exists in the app's
     * external files directory. Without permission, it asks the delegate for it, shows an alert
     * and returns false.
     */
    fun checkFileExist(fileName: String): Boolean {
        var isFileExist = false
        Timber.d("Chatting file start check file is already there")
        if (ContextCompat.checkSelfPermission(mContext,android.Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {

            // This is the same directory that writeResponseBodyToDisk writes to, so downloaded
            // files are found here. getExternalFilesDir returns null when that storage is
            // unavailable, and the !! then throws.
            val file = File(mContext.getExternalFilesDir(null)!!.absolutePath + File.separator + fileName)
            if (file.exists()) {
                Timber.d("file is already there")
                isFileExist = true
            } else {
                Timber.d("Not find file ")
            }
        } else {

            Timber.d("Chatting file need permis ")
            delegate!!.askStoragePermisssion()

            Timber.d("Chatting file need permis ")
            Alert.getInstance().showMessage(mContext as Activity, "STORAGE permission needed");


        }
        return isFileExist
    }

    //use this method to get File
    fun downloadFile(fileUrl: String, fileName: String, callback: CallBackFireStore) {

        Log.d("downloadAudioFile", fileUrl)
        val service = common.FireStoreService()
        val call = service.downloadFileWithDynamicUrlSync(fileUrl)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    Log.d("downloadAudioFile", "server contacted and has file")

                    // The !! throws if a successful response has no body.
                    val writtenToDisk = writeResponseBodyToDisk(response.body()!!, fileName)

                    Log.d("downloadAudioFile", "file download was a success? $writtenToDisk")
                    // Success only once the whole file is on disk; a failed write, an HTTP error or
                    // a network failure is reported as fail.
                    if (writtenToDisk) callback.success("") else callback.fail()
                } else {
                    Log.d("downloadAudioFile", "server contact failed")
                    callback.fail()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("downloadAudioFile Error", "error")
                callback.fail()
            }
        })
    }

    /**
     * Streams the body into the app's external files directory under fileName and returns whether
     * the whole copy finished. An existing file with that name is overwritten.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody, fileName: String): Boolean {
        return try {
            val file = File(mContext.getExternalFilesDir(null)!!.absolutePath + File.separator + fileName)
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // Each read fills at most 4096 bytes. A 10,000-byte body can arrive as 4096, 4096
                // and 1808 bytes and then -1, which ends the loop.
                val fileReader = ByteArray(4096)

                // Used only for the progress log; it can be -1 when the server does not send a
                // length.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)

                while (true) {
                    val read = inputStream.read(fileReader)

                    if (read == -1) {
                        break
                    }

                    outputStream.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Log.d("download", "file download: $fileSizeDownloaded of $fileSize")
                }

                // Flushed before reporting success, so the data is pushed to the file first.
                outputStream.flush()

                true
            } catch (e: IOException) {
                // Any I/O error while reading or writing makes this return false. A partly written
                // file is removed, so it is not taken for the message's audio later.
                file.delete()
                false
            } finally {
                // Both streams are closed whether the copy succeeded or not. An IOException thrown
                // by close reaches the outer catch, which makes the result false.
                inputStream?.close()
                outputStream?.close()
            }

        } catch (e: IOException) {
            false
        }

    }


}
