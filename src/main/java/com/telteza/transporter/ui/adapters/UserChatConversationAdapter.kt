/*
 * Renders a chat conversation as a RecyclerView list in which each message becomes a text, image
 * or audio bubble, chosen by comparing the message's type string. onCreateViewHolder inflates the
 * layout for the kind, and onBindViewHolder fills in the content, time text and click handlers. It
 * then calls a setup method that styles the bubble by comparing the sender with the signed-in
 * Firebase user. Media is checked and fetched through the presenter under names built from the
 * chat ID. Download callbacks and playback code change flags on the Message objects in itemsData
 * (isDownloading, isPlay, seekMax, seekPosition), and notifyDataSetChanged then rebinds rows from
 * those flags. Taps go to the onClick delegate, which must be set before a row is tapped because
 * every handler dereferences it with !!.
 */
package com.telteza.transporter.ui.adapters

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.ChatType
import com.telteza.transporter.data.local.data.Message
import com.telteza.transporter.helper.TimeAgo2
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.ui.timeLineTracking.CallBackFireStore
import com.telteza.transporter.ui.timeLineTracking.ChatPresenter
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.squareup.picasso.Picasso
import java.io.File
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * The adapter keeps the list, context and presenter it is given; the context must be an Activity,
 * since the audio download path casts it to call runOnUiThread.
 */
class UserChatConversationAdapter(itemsData: ArrayList<Message>, context: Context, presenter: ChatPresenter) : RecyclerView.Adapter<UserChatConversationAdapter.ViewHolder>() {


    /**
     * Receives taps on text and image rows and play requests on audio rows; it can be set directly
     * or through setOnclickListiner.
     */
    var onClick: OnItemClickedDelegate? = null

    fun setOnclickListiner(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    var thisClass: UserChatConversationAdapter = this
    private var cat_ID = 0
    var mAvatar = ""
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; 0 is also the fallback for any unrecognised message type.
     */
    private var TYPE_TEXT = 0
    private val TYPE_IMAGE = 1
    private val TYPE_AUDIO = 2

    /**
     * A message whose type equals ChatType.Image.toString() gets 1 and one equal to
     * ChatType.Audio.toString() gets 2. Anything else, including a null type, gets TYPE_TEXT and
     * shows as a plain text bubble.
     */
    override fun getItemViewType(position: Int): Int {
        val message = itemsData[position]
        var viewType: Int = TYPE_TEXT
        if (message.type == ChatType.Image.toString()) {
            viewType = TYPE_IMAGE
        }
        if (message.type == ChatType.Audio.toString()) {
            viewType = TYPE_AUDIO
        }
        return viewType
    }


    /**
     * Holds the caller's list itself, not a copy. The adapter changes flags on its Message objects
     * in place, and any change the caller makes to the list needs a notify call before the rows
     * update.
     */
    var itemsData: ArrayList<Message> = itemsData
    private var catIndex = 0
    var context: Context
    /**
     * Seek gestures only count on the row whose position equals this index; while it is null, no
     * row's seek bar sets mUserIsSeeking.
     */
    private var selectedIndex: Int? = null//for audio
    private var mPresenter: ChatPresenter?

    init {
        this.context = context
        mPresenter = presenter
    }

    /**
     * Any view type other than audio or image inflates the text bubble, matching the fallback in
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (viewType == TYPE_AUDIO) {
            val view = inflater.inflate(R.layout.cell_chat_bubble_audio, parent, false)
            return AudioHolder(view)

        } else if (viewType == TYPE_IMAGE) {
            val view = inflater.inflate(R.layout.cell_chat_bubble_image, parent, false)
            return ImageHolder(view)

        } else {
            val view = inflater.inflate(R.layout.cell_chat_bubble, parent, false)
            return ItemHolder(view)

        }
    }


    override fun getItemCount(): Int {
        return itemsData.size
    }


    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * The whole bind runs inside a try that swallows every exception, for example a failed holder
     * cast, a missing signed-in user or a null media path. A row that fails keeps whatever its
     * recycled views last showed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (holder.itemViewType == TYPE_IMAGE) {
                val message = itemsData[position]
                val viewHolder: ImageHolder = holder as ImageHolder
                setImage(message, viewHolder)
                viewHolder.container.setOnClickListener {
                    // The position is captured at bind time, so the delegate gets the index the
                    // row had when it was last bound.
                    onClick!!.onSelectItem(position, viewHolder)
                }

                val timeAgo = TimeAgo2().covertTimeToText(message.timestamp)
                viewHolder.time_txt.text = "$timeAgo"
                setupCellImage(viewHolder, itemsData[position], position, holder.itemViewType)

            } else if (holder.itemViewType == TYPE_AUDIO) {
                val message = itemsData[position]
                val viewHolder: AudioHolder = holder as AudioHolder
                Timber.d("updating " + message.isPlay + "/" + message.seekMax + "/" + message.seekPosition)
                // The seek bar is restored from the message's own fields on every bind, so a
                // recycled holder never shows another message's playback progress.
                viewHolder.seeking.max = message.seekMax
                viewHolder.seeking.progress = message.seekPosition
                viewHolder.text_message_incoming.setText(itemsData[position].text)
                // Resets the holder to its default: spinner hidden and play button visible. The
                // state chain below then overrides this.
                viewHolder.progressBar.visibility = View.GONE;
                viewHolder.playBtn.visibility = View.VISIBLE;
                viewHolder.progressBar.visibility = View.GONE;

                // The states are checked in order: a missing chatID.mp3 shows the download icon
                // even if isDownloading is set, then downloading shows the spinner, then playing
                // shows pause, and the remaining case shows play.
                if (!mPresenter!!.checkFileExist(itemsData[position].chatID + ".mp3")) {
                    setPlayIcon(viewHolder.playBtn, R.drawable.ic_download)
                } else if (message.isDownloading) {
                    viewHolder.progressBar.visibility = View.VISIBLE; //show progres bar
                    viewHolder.progressBar.animate()
                    viewHolder.playBtn.visibility = View.INVISIBLE; //hide play button
                } else if (message.isPlay) {
                    setPlayIcon(viewHolder.playBtn, R.drawable.pause)

                    Timber.d("play check 0 set progress")
                    viewHolder.seeking.max = message.seekMax
                    viewHolder.seeking.progress = message.seekPosition
                    viewHolder.duration.visibility = View.VISIBLE
                    // toSeconds truncates, so a seekMax of 65999 ms shows as "(65 sec)".
                    viewHolder.duration.text = "(${String.format("%d sec", TimeUnit.MILLISECONDS.toSeconds(message.seekMax.toLong()))})"

                } else {
                    setPlayIcon(viewHolder.playBtn, R.drawable.play)
                }

                // On audio rows, taps on the container are not forwarded; only the play button
                // reaches the delegate.
                viewHolder.container.setOnClickListener { }
                // If the audio file is already stored, the tap goes straight to the delegate.
                // Otherwise the button is swapped for a spinner and the file is downloaded, and
                // the tap is forwarded once the download succeeds.
                viewHolder.playBtn.setOnClickListener {

                    if (mPresenter!!.checkFileExist(itemsData[position].chatID + ".mp3")) {
                        onClick!!.onSelectItem(position, viewHolder)
                    } else {
                        itemsData[position].isDownloading = true
                        (context as Activity).runOnUiThread {
                            // The click handler already runs on the main thread, so runOnUiThread
                            // runs this block at once; the flag is cleared before the download
                            // starts, and the spinner shown here is set directly on this holder.
                            itemsData[position].isDownloading = false
                            viewHolder.progressBar.visibility = View.VISIBLE; //show progres bar
                            viewHolder.progressBar.animate()
                            viewHolder.playBtn.visibility = View.INVISIBLE; //hide play button
                        }
                        // The audio is saved as chatID.mp3, the same name the checkFileExist calls
                        // above look for. MediaPathUrl must be non-null here.
                        mPresenter!!.downloadFile(itemsData[position].MediaPathUrl!!, itemsData[position].chatID + ".mp3", object : CallBackFireStore {
                            override fun success(url: String) {
                                itemsData[position].isDownloading = false
                                // Forwarding the tap after the download lets the delegate start
                                // playback of the file that now exists, without a second tap.
                                onClick!!.onSelectItem(position, viewHolder)

                                (context as Activity).runOnUiThread {
                                    notifyDataSetChanged()
                                }


                            }

                            override fun fail() {
                                (context as Activity).runOnUiThread {
                                    // On failure, clearing the flag and rebinding brings back the
                                    // download icon, because the file is still missing.
                                    itemsData[position].isDownloading = false
                                    notifyDataSetChanged()

                                }
                            }
                        })
                    }
                }
                // A new listener replaces the previous one on every bind, so a recycled holder's
                // seek bar reports against the position bound last.
                viewHolder.seeking.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    internal var userSelectedPosition = 0

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        // mUserIsSeeking stays true from touch start to touch stop, and only on
                        // the row matching selectedIndex.
                        if (selectedIndex == position) {
                            mUserIsSeeking = true
                        }
                    }

                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        if (fromUser) {
                            if (selectedIndex == position) {
                                userSelectedPosition = progress
                            }
                        }
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        if (selectedIndex == position) {
                            mUserIsSeeking = false
                        }

                    }
                })


                val timeAgo = TimeAgo2().covertTimeToText(itemsData[position].timestamp)
                viewHolder.time_txt.text = "$timeAgo"
                setupCellAudio(viewHolder, itemsData[position], position, holder.itemViewType)

            } else if (holder.itemViewType == TYPE_TEXT) {

                val message = itemsData[position]
                val viewHolder: ItemHolder = holder as ItemHolder
                viewHolder.text_message_incoming.text = message.text;
                viewHolder.container.setOnClickListener {
                    onClick!!.onSelectItem(position, viewHolder)
                }

                val timeAgo = TimeAgo2().covertTimeToText(message.timestamp)
                viewHolder.time_txt.text = "$timeAgo"
                setupCell(viewHolder, itemsData[position], position, holder.itemViewType)

            }
        } catch (ignored: Exception) {

        }

    }

    /**
     * A single flag shared by every row; it is only set from the seek bar of the row at
     * selectedIndex.
     */
    private var mUserIsSeeking = false
    /**
     * The common base for the three holders. The delegate receives it and must cast it to the
     * subtype matching the row's view type.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    // shows the local image if present, otherwise the thumbnail while both files are downloaded
    private fun setImage(message: Message, viewHolder: ImageHolder) {
        // The local file is chatID + ".jpg" under getExternalFilesDir(null), which is the same
        // path Glide loads below.
        if (mPresenter!!.checkFileExist(message.chatID + ".jpg")) {

            Timber.d(message.chatID + ".jpg from local")


            Glide
                .with(context)
                .load("${context.getExternalFilesDir(null)!!.absolutePath}${File.separator}${message.chatID}${".jpg"}")
                .placeholder(R.drawable.loading)
                .error(R.drawable.ic_error)
                .into(viewHolder.cover)

        } else {
            // Until the local file exists, the remote thumbnail is shown. Both downloads below
            // start again on each bind of this row, so a failed one does not rebind it.
            Glide
                .with(context)
                .load(message.MediaPathTumbUrl)
                .placeholder(R.drawable.loading)
                .error(R.drawable.ic_error)
                .into(viewHolder.cover)

            Timber.d(message.chatID + ".jpg chatting file is Exist")

            // The thumbnail URL is what gets saved as chatID.jpg, so the local image this row
            // shows is the thumbnail copy, not the full-size file.
            mPresenter!!.downloadFile(message.MediaPathTumbUrl!!, message.chatID + ".jpg", object : CallBackFireStore {
                override fun success(url: String) {
                    Glide
                        .with(context)
                        .load("${context.getExternalFilesDir(null)!!.absolutePath}${File.separator}${message.chatID}${".jpg"}")
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.ic_error)
                        .into(viewHolder.cover)
                    // The rebind that follows takes the local-file branch for this message, so its
                    // downloads are not started again.
                    notifyDataSetChanged()

                }

                override fun fail() {
                }
            });
            // The full-size image is saved separately as chatID_large.jpg. Both callbacks are
            // empty, and this adapter never displays that file.
            mPresenter!!.downloadFile(message.MediaPathUrl!!, message.chatID + "_large.jpg", object : CallBackFireStore {
                override fun success(url: String) {

                }

                override fun fail() {

                }
            })

            Timber.d(message.chatID + ".jpg" + "chatting file is not Exist and now download")

        }
    }

    /**
     * Styles a text bubble by comparing the current Firebase user's uid with senderID. A user must
     * be signed in, since currentUser is dereferenced with !!.
     */
    private fun setupCell(itemHolder: ItemHolder, message: Message, position: Int, type: Int) {

        itemHolder.img.visibility = View.INVISIBLE
        val currentUser = FirebaseAuth.getInstance().currentUser!!
        if (currentUser.uid == message.senderID) { //out put
            // For own messages, GONE removes the avatar from the layout so it takes no space.
            itemHolder.img.visibility = View.GONE
            itemHolder.text_message_incoming.text = message.text;
            // Flipping the container to RTL mirrors the row, moving own messages to the opposite
            // side without a separate layout.
            itemHolder.container.layoutDirection = View.LAYOUT_DIRECTION_RTL
            // setBackground, which the background property calls, exists from API 16 (JELLY_BEAN);
            // older devices fall back to the deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                itemHolder.text_message_incoming.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.outcome_chat_bubble)
                )

            } else {
                itemHolder.text_message_incoming.background = ContextCompat.getDrawable(context, R.drawable.outcome_chat_bubble)
            }
            itemHolder.text_message_incoming.setPadding(
                context.resources.getDimension(R.dimen.bubble_padding_left).toInt(),
                context.resources.getDimension(R.dimen.bubble_padding_top).toInt(),
                context.resources.getDimension(R.dimen.bubble_padding_right).toInt(),
                context.resources.getDimension(R.dimen.bubble_padding_bottom).toInt()

            )

        } else {

            itemHolder.container.layoutDirection = View.LAYOUT_DIRECTION_LTR
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                itemHolder.text_message_incoming.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.income_chat_bubble)
                )

            } else {
                itemHolder.text_message_incoming.background = ContextCompat.getDrawable(context, R.drawable.income_chat_bubble)
            }
            // Left and right padding dimensions are swapped compared with the own-message branch,
            // so the text's inner spacing mirrors the outgoing bubble.
            itemHolder.text_message_incoming.setPadding(
                context.resources.getDimension(R.dimen.bubble_padding_right).toInt(),
                context.resources.getDimension(R.dimen.bubble_padding_top).toInt(),
                context.resources.getDimension(R.dimen.bubble_padding_left).toInt(),
                context.resources.getDimension(R.dimen.bubble_padding_bottom).toInt()
            )

            // Other senders always get the bundled user drawable, not a per-user picture. It is
            // given a dark background colour first and then cropped to a circle, in that order.
            Picasso
                .get()
                .load(R.drawable.user)
                .error(R.drawable.user)
                .transform(Utilites.getInstance().BackgroundColorTransform(ContextCompat.getColor(context, R.color.background_floating_material_dark)))
                .transform(Utilites.getInstance().CircleTransform())
                .into(itemHolder.img)

        }
    }

    /**
     * Works like setupCell but styles bubbleContainer and leaves padding unchanged. Own messages
     * get RTL and the outgoing bubble; others get LTR, the incoming bubble and the placeholder
     * avatar.
     */
    private fun setupCellAudio(itemHolder: AudioHolder, message: Message, position: Int, type: Int) {
        val currentUser = FirebaseAuth.getInstance().currentUser!!

        if (currentUser.uid == message.senderID) { //out put
            itemHolder.container.layoutDirection = View.LAYOUT_DIRECTION_RTL

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                itemHolder.bubbleContainer.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.outcome_chat_bubble)

                )

            } else {
                itemHolder.bubbleContainer.background = ContextCompat.getDrawable(context, R.drawable.outcome_chat_bubble)
            }


        } else {
            itemHolder.container.layoutDirection = View.LAYOUT_DIRECTION_LTR
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                itemHolder.bubbleContainer.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.income_chat_bubble)
                )

            } else {
                itemHolder.bubbleContainer.background = ContextCompat.getDrawable(context, R.drawable.income_chat_bubble)
            }

            Picasso
                .get()
                .load(R.drawable.user)
                .error(R.drawable.user)
                .transform(Utilites.getInstance().BackgroundColorTransform(ContextCompat.getColor(context, R.color.background_floating_material_dark)))
                .transform(Utilites.getInstance().CircleTransform())
                .into(itemHolder.img)

        }
    }

    /**
     * Works the same way as setupCellAudio for image bubbles, with the background set on
     * bubbleContainer rather than on the picture.
     */
    private fun setupCellImage(itemHolder: ImageHolder, message: Message, position: Int, type: Int) {

        val currentUser = FirebaseAuth.getInstance().currentUser!!
        if (currentUser.uid == message.senderID) { //out put
            itemHolder.container.layoutDirection = View.LAYOUT_DIRECTION_RTL
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                itemHolder.bubbleContainer.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.outcome_chat_bubble)
                )

            } else {
                itemHolder.bubbleContainer.background = ContextCompat.getDrawable(context, R.drawable.outcome_chat_bubble)
            }

        } else {

            itemHolder.container.layoutDirection = View.LAYOUT_DIRECTION_LTR
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                itemHolder.bubbleContainer.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.income_chat_bubble)
                )

            } else {
                itemHolder.bubbleContainer.background = ContextCompat.getDrawable(context, R.drawable.income_chat_bubble)
            }
            Picasso
                .get()
                .load(R.drawable.user)
                .error(R.drawable.user)
                .transform(Utilites.getInstance().BackgroundColorTransform(ContextCompat.getColor(context, R.color.background_floating_material_dark)))
                .transform(Utilites.getInstance().CircleTransform())
                .into(itemHolder.img)

        }
    }

    /**
     * Each holder looks up its views once when created, so binding only assigns values; the IDs
     * must exist in the layout its view type inflates.
     */
    inner class ItemHolder(view: View) : ViewHolder(view) {
        var time_txt: TextView = view.findViewById(R.id.time_txt)
        var text_message_incoming: TextView = view.findViewById(R.id.text_message_incoming)
        var img: ImageView = view.findViewById(R.id.avatar_img)
        var container: ConstraintLayout = view.findViewById(R.id.container)
    }

    inner class ImageHolder(view: View) : ViewHolder(view) {
        var time_txt: TextView = view.findViewById(R.id.time_txt)
        var cover: ImageView = view.findViewById(R.id.cover)
        var text_message_incoming: TextView = view.findViewById(R.id.text_message_incoming)
        var img: ImageView = view.findViewById(R.id.avatar_img)
        var container: ConstraintLayout = view.findViewById(R.id.container)
        var bubbleContainer: LinearLayout = view.findViewById(R.id.bubbleContainer)

    }

    inner class AudioHolder(view: View) : ViewHolder(view) {
        var time_txt: TextView = view.findViewById(R.id.time_txt)
        var text_message_incoming: TextView = view.findViewById(R.id.text_message_incoming)
        var duration: TextView = view.findViewById(R.id.duration)
        var seeking: SeekBar = view.findViewById(R.id.seekBar)
        var playBtn: ImageButton = view.findViewById(R.id.playbutton)
        var progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        var img: ImageView = view.findViewById(R.id.avatar_img)
        /**
         * In the audio layout the container is a LinearLayout, while the text and image layouts
         * use a ConstraintLayout.
         */
        var container: LinearLayout = view.findViewById(R.id.container)
        var bubbleContainer: LinearLayout = view.findViewById(R.id.bubbleContainer)
    }


    /**
     * Called with the bound position and the row's holder for text and image taps, and for
     * play-button taps once the audio file exists.
     */
    interface OnItemClickedDelegate {
        fun onSelectItem(position: Int, holder: ViewHolder)
    }

    /**
     * Resources.getDrawable(id, theme) is available from API 21 (LOLLIPOP); older versions use the
     * one-argument form. The themed call resolves against the application's theme, not the
     * activity's.
     */
    private fun setPlayIcon(image: ImageButton, icon: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            image.setImageDrawable(context.resources.getDrawable(icon, context.applicationContext.theme))
        } else {
            image.setImageDrawable(context.resources.getDrawable(icon))
        }
    }


}
