/*
 * A chat screen for one booking that reads and sends messages through a ChatPresenter backed by a
 * Firebase Realtime Database node, and shows them in a RecyclerView. The booking comes from the
 * fragment arguments in onCreate. setUp builds the presenter and starts the first read, and the
 * presenter answers through the ChattDelegate callbacks, which fill chatDataModel, the list the
 * adapter renders. Text goes out from the send button. Images go through a gallery-or-camera
 * dialog, permission checks and onActivityResult before compression and upload. Audio is recorded
 * through the AudioRecordView callbacks and played through AudiPlayerSpeedy, whose
 * PlaybackInfoListener callbacks update the row at selectedIndex. listeners uses audioRecordView
 * and mPresenter, which setUp assigns, so setUp has to run first.
 */
package com.telteza.transporter.ui.timeLineTracking

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.Booking
import com.telteza.transporter.data.local.data.ChatType
import com.telteza.transporter.data.local.data.Message
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.AudioRecordView
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.ui.adapters.UserChatConversationAdapter
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.myOrder.imageView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import dmax.dialog.SpotsDialog

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Each callback interface feeds back into the same shared state: chatDataModel, messageAdapter,
 * mPresenter and the current player.
 */
class chatting : BaseFragment(), AudioRecordView.RecordingListener, UserChatConversationAdapter.OnItemClickedDelegate, ChattDelegate, PlaybackInfoListener {

    /**
     * Set by openCamera to the MediaStore row the camera writes into, and read back when the
     * camera result arrives, because that result carries no image of its own.
     */
    var image_uri: Uri? = null
    private val param1: String? = null
    private val param2: String? = null
    private var mRecorder: MediaRecorder? = null
    /**
     * Index into chatDataModel of the message the current player belongs to. It is written by
     * setMediaPlayer, and every playback callback uses it to find the row to update.
     */
    private var selectedIndex: Int? = -1
    /**
     * Created only in didReadMessages. Later callbacks dereference it with !!, so they rely on the
     * first read having arrived.
     */
    private var messageAdapter: UserChatConversationAdapter? = null
    private var mPresenter: ChatPresenter? = null
    /**
     * Non-null from setMediaPlayer until onPlaybackCompleted clears it. playRecordingFile uses
     * that null check to choose between creating a player and toggling the existing one.
     */
    var mPlayerAdapter: AudiPlayerSpeedy? = null
    var trackingData: Booking? = null
    private var audioRecordView: AudioRecordView? = null
    /**
     * Start of the current recording in whole seconds, set by onRecordingStarted.
     */
    private var time: Long = 0
    /**
     * The list handed to the adapter. Adapter positions are indices into this list, which is why
     * onSelectItem and the playback callbacks index it directly.
     */
    var chatDataModel = ArrayList<Message>()


    private val IMAGE_DIRECTORY = "/Delivery"

    private var senderID = ""
    private var recieverID = ""
    private var orderID = ""
    private var listener: OnFragmentInteractionListener? = null
    private var mLastScrollPosition: Int = 0
    private var ChatList = "Chatlist"
    /**
     * Root reference at common.chatting_tbl, shared with the presenter. onDestroyView detaches the
     * listener from its child(orderID).
     */
    private var chatRefresnceChat: DatabaseReference? = null

    /**
     * Full path of the file being recorded. It is built from mFileRecordNameID, which is also
     * handed to storeAudioInFirebase.
     */
    private var mFileRecordName = ""
    private var mFileRecordNameID = ""

    lateinit var seenListener: ValueEventListener


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chatting, container, false)
    }


    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Attaching to a host that does not implement OnFragmentInteractionListener throws
     * immediately, so the host contract is checked before any view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, trackingData stays null, and setUp and listeners both return early,
        // leaving the screen without a presenter or click handlers.
        if (arguments != null) {
            trackingData = arguments!!.getSerializable("bookingValue") as Booking
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Forces left-to-right layout whatever the device locale, matching the LTR setting on the
        // message list in setUp.
        view.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    public override fun setUp() {

        if (trackingData == null) {
            return
        }
        // Requires a signed-in Firebase user; the !! throws otherwise. The sender is always the
        // current user.
        val firebaseUser = FirebaseAuth.getInstance().currentUser!!
        senderID = firebaseUser.uid
        // The receiver is the booking's driver_key, and order_id keys the conversation, including
        // the listener removed in onDestroyView.
        recieverID = trackingData!!.driver_key!!
        orderID = trackingData!!.order_id!!

        Timber.d("sender $senderID")

        chatRefresnceChat = FirebaseDatabase.getInstance().getReference(common.chatting_tbl)


        // The ids are assigned right after construction and before readMessages runs below, so the
        // first query already sees them.
        mPresenter = ChatPresenter(context!!, common, mServerManager, chatRefresnceChat!!, db!!, mCustomeNotfications)
        mPresenter!!.delegate = this
        mPresenter!!.senderID = senderID
        mPresenter!!.recieverID = recieverID
        mPresenter!!.orderID = orderID
        dialogSpot = SpotsDialog(activity!!, resources.getString(R.string.sign_in))

        // Kept in a field because listeners and the recording callbacks reach its views later.
        audioRecordView = requireView().findViewById(R.id.recordingView) as AudioRecordView

        audioRecordView!!.setRecordingListener(this)

        // Vertical and not reversed, so the newest message is at the last index, which
        // saveScrollToBottom targets.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).layoutDirection = View.LAYOUT_DIRECTION_LTR


        // Pagination flags are reset before the first read. Every presenter callback below sets
        // isLoading and isMore again.
        mPigination.to = 10
        mPigination.isLoading = false
        mPigination.isMore = true
        initScroll()
        // readMessages answers through didReadMessages, which builds the adapter, so nothing is
        // bound to the list until that callback runs.
        mPresenter!!.readMessages()
        mPresenter!!.seenMessage()


    }

    override fun listeners() {

        if (trackingData == null) {
            return
        }


        // The attachment button opens the gallery/camera chooser.
        audioRecordView!!.attachmentView.setOnClickListener() {
            showPictureDialog()
        }

        audioRecordView!!.sendView.setOnClickListener() {

            // The text is captured before the field is cleared, so clearing cannot empty the
            // message being sent.
            val message = audioRecordView!!.messageView.text.toString()
            audioRecordView!!.messageView.setText("")
            // The position is saved before sending, so scrollTo can return to it.
            // didSendMessagSuccess scrolls to the bottom instead.
            saveScrollPotiiton()
            // A new message gets a freshly generated 8-character id, type Text, and the sender and
            // receiver fixed in setUp.
            mPresenter!!.sendMessages(Message(Utilites.getInstance().generateID(8), message, ChatType.Text.toString(), "", "",
                    senderID, recieverID, "", "0"))


        }
    }


    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT)
    }

    private fun debug(log: String) {
        Log.d("chat", log)
    }


    fun initScroll() {

        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // The cast throws if the layout manager is not a LinearLayoutManager, and the
                    // catch below absorbs that on every scroll event.
                    val glm = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition = glm.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = glm.findLastVisibleItemPosition()
                    val totalCount = glm.itemCount
                    if (firstVisibleItemPosition == 0) {
                        if (!mPigination.isLoading && mPigination.isMore) {
                        }
                    }
                } catch (e: Exception) {

                }

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Restores the index stored by saveScrollPotiiton. If that index is RecyclerView.NO_POSITION,
     * scrollToPosition is given -1.
     */
    fun scrollTo() {

        val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages)!!.layoutManager as LinearLayoutManager
        layoutManager.scrollToPosition(mLastScrollPosition)

    }

    fun saveScrollPotiiton() {
        try {
            val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages)!!.layoutManager as LinearLayoutManager
            // Saves the first fully visible row. The call returns NO_POSITION (-1) when no row is
            // completely visible, for example while the list is empty.
            mLastScrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    fun saveScrollToBottom() {
        try {
            // Fails inside the try, and is only logged, until didReadMessages attaches an adapter.
            // With zero items the target is -1.
            val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages)!!.layoutManager as LinearLayoutManager
            layoutManager.scrollToPosition(requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages)!!.adapter!!.itemCount - 1)
        } catch (e: Exception) {
            Timber.e(e)
        }

    }


    // media dialog ====================================================


    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(activity!!)
        pictureDialog.setTitle(getString(R.string.select_action))
        val pictureDialogItems = arrayOf(
                getString(R.string.select_action_from_gallery),
                getString(R.string.select_action_from_camera)
        )
        // The index in which matches the order of pictureDialogItems: 0 is the gallery and 1 is
        // the camera.
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }


    fun choosePhotoFromGallary() {
        if (ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // The picker result returns to onActivityResult under RESULT_LOAD_IMAGE_GALLERY.
            startActivityForResult(intent, common.RESULT_LOAD_IMAGE_GALLERY)

        } else {
            // The request uses the same code as the picker. onRequestPermissionsResult can then
            // call choosePhotoFromGallary again once access is granted.
            requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    common.RESULT_LOAD_IMAGE_GALLERY
            )
            // The alert is shown alongside the system permission prompt, not after the answer.
            Alert.getInstance().showMessage(activity!!, "STORAGE permission needed")
        }

    }

    private fun takePhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            openCamera()
        } else {
            requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    common.RESULT_LOAD_IMAGE_CAMERA
            )
            Alert.getInstance().showMessage(activity!!, "Camera permission needed")
        }

    }

    private fun openCamera() {

        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "New Picture")
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera")
        // Inserting an empty MediaStore row yields a content Uri for the camera app to write the
        // full-size photo into through EXTRA_OUTPUT.
        image_uri = context!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        //camera intent
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(cameraIntent, common.RESULT_LOAD_IMAGE_CAMERA)

    }


    private fun recordAudioSelect() {
        if (ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            startRecordAudio()
        } else {

            // Both permissions are requested under one code. onRequestPermissionsResult looks only
            // at the first entry, which is RECORD_AUDIO.
            requestPermissions(
                    arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    common.RESULT_RECORD_AUDIO
            )
            Alert.getInstance().showMessage(activity!!, "Record audio permission needed")
        }

    }

    private fun startRecordAudio() {
        // The 8-character id names the local file and is later passed to storeAudioInFirebase, so
        // both sides use the same id.
        mFileRecordNameID = Utilites.getInstance().generateID(8)
        // The .mp3 suffix is the name that playRecordingFile and setMediaPlayer look for as chatID
        // + ".mp3". The content itself is AAC in an MPEG-4 container, as set below.
        mFileRecordName = mContext!!.getExternalFilesDir(null)!!.getAbsolutePath() + "/" + mFileRecordNameID + ".mp3"
        mRecorder = MediaRecorder()
        // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
        // start. Calling them out of order throws IllegalStateException.
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mRecorder!!.setOutputFile(mFileRecordName)
        try {
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: Exception) {
            // On failure mRecorder stays assigned but unstarted, and the stop call in
            // onRecordingCompleted or onRecordingCanceled then throws into its empty catch.
            Log.e("audiRecord", "start() failed")
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Granting camera access re-enters takePhotoFromCamera, which checks again and opens the
        // camera.
        if (requestCode == common.RESULT_LOAD_IMAGE_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhotoFromCamera()
            } else {
                Alert.getInstance().showMessage(activity!!, "Camera permission needed")
            }
        }
        if (requestCode == common.RESULT_LOAD_IMAGE_GALLERY) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhotoFromGallary()
            } else {
                Alert.getInstance().showMessage(activity!!, "permission needed")
            }
        }
        if (requestCode == common.RESULT_RECORD_AUDIO) {
            // Granting audio access starts nothing here, so the user has to press record again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Alert.getInstance().showMessage(activity!!, "permission needed")
            }
        }
        // This code is requested by askStoragePermisssion, which the presenter calls through
        // ChattDelegate.
        if (requestCode == common.RESULT_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Alert.getInstance().showMessage(activity!!, "permission granted")
            } else {
                Alert.getInstance().showMessage(activity!!, "permission needed")
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == common.RESULT_LOAD_IMAGE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            try {
                val selectedImage = data.data
                // The DATA column is read into picturePath, but the image is decoded from the
                // content Uri itself in prepareImageToStore.
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

                val cursor = activity!!.applicationContext.contentResolver.query(
                        selectedImage!!, filePathColumn, null, null,
                        null
                )

                cursor!!.moveToFirst()

                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                val picturePath = cursor.getString(columnIndex)
                cursor.close()
                saveScrollPotiiton()
                prepareImageToStore(selectedImage)
            } catch (e: Exception) {
                Timber.d("FireStoreError" + e.message)
            }

            // The progress alert is shown after the try block, whether or not prepareImageToStore
            // got as far as the upload.
            Alert.getInstance().showMessage(activity!!, R.string.waiting, isprogress = true)

        }
        // There is no data check here, because with EXTRA_OUTPUT the photo is at image_uri rather
        // than in the result intent.
        if (requestCode == common.RESULT_LOAD_IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                val selectedImage = image_uri
                prepareImageToStore(selectedImage!!)
            } catch (e: Exception) {

            }
        }

    }

    @Throws(FileNotFoundException::class)
    private fun prepareImageToStore(selectedImage: Uri) {
        // The whole image is decoded at full resolution before any scaling.
        val imageStream = activity!!.applicationContext.contentResolver.openInputStream(selectedImage)
        val yourSelectedImage = BitmapFactory.decodeStream(imageStream)
        UploadImage(yourSelectedImage)
    }


    private fun UploadImage(bitmap: Bitmap) {
        // The full image is passed to getScaledBitmap with its own width and height, then
        // compressed as JPEG at quality 70.
        val bitmapfull = Utilites.getInstance().getScaledBitmap(bitmap, bitmap.width, bitmap.height)
        // extractThumbnail scales and centre-crops to exactly 250×350. A 1000×1000 photo keeps a
        // centred strip about 714 wide by 1000 high, which is then scaled to 250×350.
        val thumbImage = ThumbnailUtils.extractThumbnail(bitmap, 250, 350)
        val baos = ByteArrayOutputStream()
        val baosFull = ByteArrayOutputStream()
        thumbImage.compress(Bitmap.CompressFormat.JPEG, 70, baos)
        bitmapfull.compress(Bitmap.CompressFormat.JPEG, 70, baosFull)
        val byteArrayThumb = baos.toByteArray()
        val byteArrayFull = baosFull.toByteArray()
        // Both byte arrays go to the presenter together. Neither is written to local storage here.
        mPresenter!!.storeInFirebase(mContext!!, byteArrayThumb, byteArrayFull)


    }


    /**
     * position indexes chatDataModel directly, which holds because the adapter was built over that
     * same list.
     */
    override fun onSelectItem(position: Int, holder: UserChatConversationAdapter.ViewHolder) {

        val message = chatDataModel[position]

        val type = message.type

        if (type == ChatType.Image.toString()) {
            // An image already saved locally as chatID_large.jpg in the app's external files
            // directory opens with local=true. Otherwise the viewer gets the remote MediaPathUrl
            // and no local flag.
            if (mPresenter!!.checkFileExist(message.chatID + "_large.jpg")) {
                val imagPath = mContext!!.getExternalFilesDir(null)!!
                        .absolutePath + File.separator + message.chatID + "_large.jpg"

                val intent = Intent(activity, imageView::class.java)
                intent.putExtra("url", imagPath)
                intent.putExtra("local", true)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)

            } else {
                val url = message.MediaPathUrl
                val intent = Intent(activity, imageView::class.java)
                intent.putExtra("url", message.MediaPathUrl)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                Timber.d("loading From internt")
            }


        } else if (type == ChatType.Audio.toString()) {
            // Audio rows toggle, switch or download playback in playRecordingFile. Text rows do
            // nothing on tap.
            playRecordingFile(position)
        } else if (type == ChatType.Text.toString()) {

        }


    }


    /**
     * The previous player is not stopped here. playRecordingFile and the download callback reset
     * it before calling this.
     */
    private fun setMediaPlayer(position: Int) {
        selectedIndex = position
        // The player is given only the file name chatID.mp3, the same name that checkFileExist
        // tests and downloadFile writes.
        mPlayerAdapter = AudiPlayerSpeedy(context!!, chatDataModel[position].chatID + ".mp3", this)
        mPlayerAdapter!!.play()
        chatDataModel[selectedIndex!!].isPlay = true
        // The whole list is refreshed, because marking this row as playing may follow clearing
        // another row's flag.
        messageAdapter!!.notifyDataSetChanged()
    }


    /**
     * Children are appended in snapshot order after the messages already in chatDataModel.
     */
    override fun didReadMoreMessages(dataSnapshot: DataSnapshot) {

        for (snapshot in dataSnapshot.children) {
            Timber.d("Firebm$dataSnapshot")
            // A child that deserialises to null returns from the whole method. The notify, the
            // pagination reset and the scroll are then skipped.
            val message = snapshot.getValue(Message::class.java) ?: return
            chatDataModel.add(message)
        }

        messageAdapter!!.notifyDataSetChanged()


        mPigination.isLoading = false
        mPigination.isMore = true

        saveScrollToBottom()
    }

    /**
     * An exception on one child is swallowed and that child is skipped. A null value, by contrast,
     * returns from the method before any adapter is built.
     */
    override fun didReadMessages(dataSnapshot: DataSnapshot) {
        for (snapshot in dataSnapshot.children) {
            try {
                Timber.d("Firebm$dataSnapshot")
                val message = snapshot.getValue(Message::class.java) ?: return
                chatDataModel.add(message)
            } catch (e: Exception) {

            }


        }

        // A new adapter over the same list is attached on every call, replacing any earlier one
        // and its click listener.
        messageAdapter = UserChatConversationAdapter(chatDataModel, context!!, mPresenter!!)
        messageAdapter!!.setOnclickListiner(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).adapter = messageAdapter

        messageAdapter!!.notifyDataSetChanged()

        mPigination.isLoading = false
        mPigination.isMore = true
        // The last message is dropped before readMessagesMore runs, and didReadMoreMessages then
        // appends its results. For example, ten read messages become nine plus whatever the second
        // read returns.
        if (!chatDataModel.isEmpty()) {
            chatDataModel.removeAt(chatDataModel.size - 1)
        }

        mPresenter!!.readMessagesMore()
        saveScrollToBottom()
    }

    /**
     * Returns true at the first character in the basic ARABIC Unicode block. An empty string, or
     * text using only Arabic supplement or presentation-form blocks, gives false.
     */
    fun textContainsArabic(text: String): Boolean {
        for (c in text.toCharArray()) {
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC) {
                return true
            }
        }
        return false
    }

    /**
     * A failed read sets isMore to false, the only callback here that does.
     */
    override fun didGetMessagesFail() {
        mPigination.isLoading = false
        mPigination.isMore = false

    }

    /**
     * The list is refreshed and scrolled to the last row. The presenter manages the message list
     * contents.
     */
    override fun didSendMessagSuccess() {
        messageAdapter!!.notifyDataSetChanged()
        saveScrollToBottom()
        mPigination.isMore = true
        mPigination.isLoading = false

    }

    override fun askStoragePermisssion() {
        // Asked through the fragment, so its onRequestPermissionsResult gets the answer.
        requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                common.RESULT_STORAGE
        )
    }


    // listener for audio
    override fun onRecordingStarted() {
        // Whole seconds, paired with the same truncation in onRecordingCompleted.
        time = System.currentTimeMillis() / 1000
        // Recording starts only if RECORD_AUDIO is already granted. Otherwise this press only
        // triggers the permission request.
        recordAudioSelect()
    }

    override fun onRecordingCompleted() {
        // The duration is measured before the recorder is stopped, so stopping does not add to it.
        val second = (System.currentTimeMillis() / 1000 - time).toInt()
        saveScrollPotiiton()
        // Stopped first, so the file is complete before it is uploaded. Released even when stop
        // throws, as it does for a recording too short to hold any audio.
        try {
            mRecorder!!.stop()
        } catch (e: Exception) {

        }
        mRecorder?.release()
        mRecorder = null

        // Integer seconds, so a recording started at 100 s and finished at 102.9 s counts as 2 and
        // is not uploaded.
        if (second > 2) {
            saveScrollPotiiton()
            val resultUri = Uri.fromFile(File(mFileRecordName))
            Timber.d("audio file record $resultUri")
            // The same id that named the local file is passed along with its file Uri.
            mPresenter!!.storeAudioInFirebase(mContext!!, resultUri, mFileRecordNameID)
        }
    }

    override fun onRecordingLocked() {

    }

    override fun onRecordingCanceled() {
        // Nothing is sent; the microphone is let go.
        try {
            // stop throws if the recorder never started or captured nothing. The catch lets
            // release still run.
            mRecorder!!.stop()
        } catch (e: Exception) {

        }
        mRecorder?.release()
        mRecorder = null
    }


    override fun didDownloadAudio() {

    }

    override fun didStoreAudio() {

    }

    override fun didStoreImage() {

    }


    override fun onLogUpdated(formattedMessage: String) {
        // Only the row at selectedIndex is redrawn.
        messageAdapter!!.notifyItemChanged(selectedIndex!!)
    }

    override fun onDurationChanged(duration: Int) {
        // The update is posted with runOnUiThread, so the list change and the adapter notification
        // run on the main thread whichever thread the player calls from.
        activity!!.runOnUiThread {
            chatDataModel[selectedIndex!!].seekMax = duration
            messageAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onPositionChanged(position: Int) {
        activity!!.runOnUiThread {
            chatDataModel[selectedIndex!!].seekPosition = position
            Timber.d("play check --> $position")
            messageAdapter!!.notifyDataSetChanged()
        }

        // The position is in milliseconds and toSeconds truncates, so 2500 logs "(2 sec)".
        val text = String.format(
                "(%d sec)",
                TimeUnit.MILLISECONDS.toSeconds(position.toLong())
        )
        Timber.d(text)
    }

    override fun onStateChanged(state: StatePlayer) {
        activity!!.runOnUiThread {
            // Every state takes the same branch, so any state change only redraws the list.
            when (state) {
                else -> {}
            }
            messageAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onPlaybackCompleted() {
        activity!!.runOnUiThread {
            // Clearing the player means the next tap on an audio row takes the setMediaPlayer path
            // in playRecordingFile.
            mPlayerAdapter = null
            chatDataModel[selectedIndex!!].seekPosition = 0
            chatDataModel[selectedIndex!!].seekMax = 0
            messageAdapter!!.notifyDataSetChanged()
            chatDataModel[selectedIndex!!].isPlay = false
            messageAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onPlaybackError() {
        activity!!.runOnUiThread {

            // Only the play flag is cleared. The player and the seek values stay as they were.
            chatDataModel[selectedIndex!!].isPlay = false
            messageAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onBuffringStart() {

    }

    override fun onBuffringEnd() {

    }


    /**
     * The file is looked up locally by chatID.mp3 first. If it is missing, it is downloaded under
     * that name and played once the download succeeds.
     */
    private fun playRecordingFile(position: Int) {

        if (mPresenter!!.checkFileExist(chatDataModel[position].chatID + ".mp3")) {
            Timber.d("file player exist")
            if (mPlayerAdapter != null) {
                Timber.d("file player not null")
                // Example: row 3 is playing and row 5 is tapped. Row 3 is marked not playing, the
                // old player is reset, and a new player starts on row 5.
                if (selectedIndex == null || selectedIndex != position) { // different file from play one
                    if (mPlayerAdapter != null) { // a player exists for the other file
                        Timber.d("file player stop")
                        chatDataModel[selectedIndex!!].isPlay = false
                        mPlayerAdapter!!.reset()
                        setMediaPlayer(position)
                    } else {
                        Timber.d("file player set as new and play")
                        setMediaPlayer(position)
                    }
                } else {// same file
                    // The same row tapped again toggles pause and play on the existing player,
                    // without recreating it.
                    if (mPlayerAdapter!!.isPlaying) {
                        Timber.d("file player pause")
                        mPlayerAdapter!!.pause()
                        chatDataModel[position].isPlay = false
                    } else {
                        Timber.d("file player play again")
                        mPlayerAdapter!!.play()
                        chatDataModel[position].isPlay = true
                    }
                }
                messageAdapter!!.notifyDataSetChanged()
            } else {
                setMediaPlayer(position)
            }
        } else {
            // The downloading flag is set on the model here, and the success and fail callbacks
            // clear it again.
            chatDataModel[position].isDownloading = true
            val url = chatDataModel[position].MediaPathUrl!!
            mPresenter!!.downloadFile(url, chatDataModel[position].chatID + ".mp3", object : CallBackFireStore {
                override fun success(url: String) {
                    // A player still running another row is reset before the new one starts, so
                    // two players never run at once from this path.
                    if (mPlayerAdapter != null) {
                        mPlayerAdapter!!.reset()
                    }
                    chatDataModel[position].isDownloading = false

                    setMediaPlayer(position)
                    messageAdapter!!.notifyDataSetChanged()

                }

                override fun fail() {
                    chatDataModel[position].isDownloading = false
                    // On failure only this row is redrawn, and no player is created.
                    messageAdapter!!.notifyItemChanged(position)

                }

            })
        }

    }


    override fun onPause() {
        super.onPause()
        // Pausing with the fragment keeps the audio from playing while the screen is not in the
        // foreground.
        mPlayerAdapter?.pause()

    }

    override fun onResume() {
        super.onResume()
        // Any existing player is told to play again on resume. mPlayerAdapter stays non-null until
        // playback completes, including after a pause by tapping.
        mPlayerAdapter?.play()
    }

    override fun onDestroyView() {
        // The newest-message listener that setUp started for this view goes with it.
        mPresenter?.moreListener?.let { chatRefresnceChat!!.child(orderID).removeEventListener(it) }
        super.onDestroyView()
    }


    /**
     * Host callback, reached only through onButtonPressed.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(): chatting {
            return chatting()
        }
    }
}
