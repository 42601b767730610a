/*
 * Shows an order's progress as a vertical timeline in a RecyclerView, one row per fixed step. The
 * caller fills the public fields (status, step times, addresses, driver and photo), and the bind
 * method reads them whenever a row is drawn. The list passed in only sets how many rows exist; its
 * strings are never read. Every row uses one layout, and the view type from the timeline library
 * only decides how the connecting line is drawn. The row that matches orderStatus gets a selected
 * marker and red text, and from the canceled step onward it also flashes; a chat button on the
 * accepted row reports its position through the click delegate.
 */
package com.telteza.transporter.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.RiderModel.Driver
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.ui.timeLineTracking.OrderStatus
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.vipulasri.timelineview.TimelineView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The locale is taken from the stored language once, at construction, so the time text follows a
 * later language change only in a new adapter.
 */
class TimeLineAdapter(
    context: Context,
    var timeLineModelList: ArrayList<String>,
    prefsDao: PrefsDao
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    var locale = Locale(prefsDao.language)
    /**
     * Stored step times must match this pattern, with six fraction digits; Joda throws
     * IllegalArgumentException during bind on any other non-empty text. For example, a value at
     * 14:05:09.123456 parses, and dtfOut then prints it as 02:05 PM in an English locale.
     */
    var dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").withLocale(locale)
    var dtfOut = DateTimeFormat.forPattern("hh:mm aa").withLocale(locale)
    /**
     * Compared by identity against each row's step to pick the single highlighted row; position 1
     * is highlighted for both ACCEPTED and ARRIVED.
     */
    var orderStatus = OrderStatus.PENDING
    /**
     * Shown as plain text on the pickup (3) and drop-off (4) rows.
     */
    var pickupaddress =""
    var dropoffaddress =""
    var arrivetime =""
    /**
     * Each time is read at bind time, so a change shows only once its row is bound again. An empty
     * string keeps the "--:--" placeholder. timestamp feeds positions 0 and 1, pickuptime position
     * 3, dropofftime position 4, and completetime positions 2 and 5.
     */
    var pickuptime =""
    var dropofftime =""
    var completetime =""
    var timestamp =""
    var driverPhoto =""

    /**
     * Must be non-null whenever position 1 is bound, because its name is read there with !!.
     */
    var driver :Driver? = null

    init {
        this.context = context
    }

     /**
      * Must be set through setOnclickListiner before the chat button is tapped, because the click
      * listener dereferences it with !!.
      */
     var onClick: OnItemClickedDelegate? = null

    /**
     * Receives the adapter position of the row whose chat button was tapped; only position 1 sets
     * a chat listener.
     */
    interface OnItemClickedDelegate {
        fun onSelectChat(position: Int)
    }

    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    private var TYPE_EPMPY = 0

    /**
     * Row count comes only from the list size. Steps 0 to 5 appear only if the list has that many
     * entries, and any rows past index 5 fall to the grey default branch.
     */
    override fun getItemCount(): Int {
        return timeLineModelList.size
    }

    /**
     * Inflates the same cell for every view type; viewType is passed on only so the holder can
     * shape its timeline line.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cell_delivery_accepted, parent, false)

        return ViewHolder(
            view,
            viewType
        )
    }

    // Each position is a fixed step of the order: booked, accepted, canceled, picked up, dropped off, completed
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        // These defaults are written first so that a recycled holder never keeps the previous
        // row's time when this row's time field is empty. Rows past index 5 keep them as their
        // final text.
        viewHolder.text_timeline_title.text ="Order Successfully Completed"
        viewHolder.text_timeline_date.text ="--:--"


        // Each flash cycle lasts 3000 ms and repeats 100000 times, so it would run for about 83
        // hours. This instance is used only for the reset below.
        val myAnim = YoYo.with(Techniques.Flash)
            .duration(3000)
            .repeat(100000)


           // The flash a former bind of this holder started is stopped, and this one is started
           // and stopped at once, so the title stays still unless a branch below starts its own
           // flash.
           viewHolder.flash?.stop()
           myAnim.playOn(viewHolder.text_timeline_title).stop()

        // Booked step: it hides the driver card and address, and it is highlighted only while the
        // order is PENDING.
        if (position == 0) {
            viewHolder.driver.visibility= View.GONE
            viewHolder.address.visibility= View.GONE
            if(orderStatus === OrderStatus.PENDING) {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_selected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.red))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.red))
            }else
            {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_unselected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.driver.visibility= View.GONE
            }
            if(timestamp.length > 0) {
                val time: DateTime = dtf.parseDateTime(timestamp)
              viewHolder.text_timeline_date.text=  dtfOut.print(time)
            }
            viewHolder.text_timeline_title.setText(context.resources.getString(R.string.Bookadlivery))
        } else if (position == 1) {
            viewHolder.address.visibility= View.GONE
            if(timestamp.length > 0) {
                val time: DateTime = dtf.parseDateTime(timestamp)
                viewHolder.text_timeline_date.text=  dtfOut.print(time)
            }
            viewHolder.text_timeline_title.text =context.resources.getString(R.string.Bookaaccepted)
            // The driver's name plus the localized "accepted" text forms the card line, so driver
            // must already be set.
            viewHolder.driverName.text = driver!!.driverName+" "+ context.resources.getString(R.string.accepted)
            driverPhoto.let {

                if (!it.isBlank()) {


                    // NO_CACHE and NO_STORE make Picasso skip reading and writing its memory
                    // cache, so a new photo at the same URL shows on the next bind. fit() scales
                    // the photo to the image view, and driver2 shows while loading and on failure.
                    // A blank URL starts no load.
                    Picasso.get().load(it).placeholder(R.drawable.driver2)
                            .error(R.drawable.driver2)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .fit()
                            .into(viewHolder.driverphoto)

                }

            }
            // A canceled order hides the chat button on the accepted row.
            if(orderStatus === OrderStatus.CANCELED) {
                viewHolder.chatbtn.visibility= View.GONE
            }
            // The driver card is made visible in both branches; status only changes the marker and
            // colours.
            if(orderStatus === OrderStatus.ACCEPTED || orderStatus === OrderStatus.ARRIVED) {
                viewHolder.driver.visibility = View.VISIBLE
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_selected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.red))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.red))


                // This flash is started and stopped at once and is not stored in flash, so the
                // accepted row is marked by colour and marker alone.
                YoYo.with(Techniques.Flash).duration(3000).repeat(100000)
                    .playOn(viewHolder.text_timeline_title).stop()


                viewHolder.driver.visibility= View.VISIBLE

            }else
            {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_unselected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.driver.visibility= View.VISIBLE
            }
            // position is captured when the row is bound and handed to the delegate on tap.
            viewHolder.chatbtn.setOnClickListener(View.OnClickListener {
                onClick!!.onSelectChat(position)
            })
        } else if (position == 2) {
            // Canceled step: its time comes from completetime, it shows no driver card or address,
            // and it keeps flashing while the order is canceled.
            viewHolder.driver.visibility= View.GONE
            if(completetime.length > 0) {
                val time: DateTime = dtf.parseDateTime(completetime)
                viewHolder.text_timeline_date.text=  dtfOut.print(time)
            }
            viewHolder.driver.visibility= View.GONE
            viewHolder.text_timeline_title.setText(context.resources.getString(R.string.Bookacaneled))
            if(orderStatus === OrderStatus.CANCELED) {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_selected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.red))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.red))

                // The handle is kept so that the next bind of this holder stops the flash before
                // the holder is reused for another row.
                viewHolder.flash = YoYo.with(Techniques.Flash).duration(3000).repeat(100000)
                    .playOn(viewHolder.text_timeline_title)
            }else
            {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_unselected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.driver.visibility= View.GONE
            }
            viewHolder.address.visibility= View.GONE
        } else if (position == 3) {
            // Pickup step: the pickup address is always shown, whatever the status, and the row
            // flashes only while the order is PICKEDUP.
            viewHolder.driver.visibility= View.GONE
            if(pickuptime.length > 0) {
                val time: DateTime = dtf.parseDateTime(pickuptime)
                viewHolder.text_timeline_date.text=  dtfOut.print(time)
            }
            viewHolder.driver.visibility= View.GONE
            viewHolder.text_timeline_title.setText(context.resources.getString(R.string.Bookapicked))
            if(orderStatus === OrderStatus.PICKEDUP) {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_selected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.red))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.red))
                viewHolder.flash = YoYo.with(Techniques.Flash).duration(3000).repeat(100000)
                    .playOn(viewHolder.text_timeline_title)
            }else
            {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_unselected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.driver.visibility= View.GONE
            }
            viewHolder.address.visibility= View.VISIBLE
            viewHolder.address.text= pickupaddress
        } else if (position == 4) {
            // Drop-off step: it mirrors the pickup row, using dropofftime and dropoffaddress, and
            // it flashes while the order is DROPEDOFF.
            viewHolder.driver.visibility= View.GONE
            if(dropofftime.length > 0) {
                val time: DateTime = dtf.parseDateTime(dropofftime)
                viewHolder.text_timeline_date.text=  dtfOut.print(time)
            }
            viewHolder.driver.visibility= View.GONE
            viewHolder.text_timeline_title.setText(context.resources.getString(R.string.Bookadrop))
            if(orderStatus === OrderStatus.DROPEDOFF) {

                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_selected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.red))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.red))

                viewHolder.flash = YoYo.with(Techniques.Flash).duration(3000).repeat(100000)
                    .playOn(viewHolder.text_timeline_title)
            }else
            {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_unselected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.driver.visibility= View.GONE
            }
            viewHolder.address.visibility= View.VISIBLE
            viewHolder.address.text= dropoffaddress

        } else if (position == 5) {
            // Completed step: its time comes from completetime, and it flashes while the order is
            // COMPLETED.
            viewHolder.driver.visibility= View.GONE
            if(completetime.length > 0) {
                val time: DateTime = dtf.parseDateTime(completetime)
                viewHolder.text_timeline_date.text=  dtfOut.print(time)
            }
            viewHolder.driver.visibility= View.GONE
            viewHolder.text_timeline_title.setText(context.resources.getString(R.string.Bookcomplete))
            if(orderStatus === OrderStatus.COMPLETED) {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_selected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.red))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.red))
                viewHolder.flash = YoYo.with(Techniques.Flash).duration(3000).repeat(100000)
                    .playOn(viewHolder.text_timeline_title)
            }else
            {
                viewHolder.timelineView.marker =
                    context.resources.getDrawable(R.drawable.circle_border_unselected)
                viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.appcolorBlack2))
                viewHolder.driver.visibility= View.GONE
            }

        } else {
            // Rows beyond the six steps keep the default title and "--:--" date, drawn in grey
            // with an unselected marker.
            viewHolder.timelineView.marker =
                context.resources.getDrawable(R.drawable.circle_border_unselected)
            viewHolder.driver.visibility= View.GONE
            viewHolder.text_timeline_date.setTextColor(context.resources.getColor(R.color.quantum_grey500))
            viewHolder.text_timeline_title.setTextColor(context.resources.getColor(R.color.quantum_grey500))


        }
    }

    /**
     * The timeline library chooses the type from the position and item count, so the first and
     * last rows get different line ends. Because RecyclerView reuses holders only within one view
     * type, the line shape set at creation stays correct.
     */
    override fun getItemViewType(position: Int): Int {
          return TimelineView.getTimeLineViewType(position, itemCount)
    }

    /**
     * Replaces any earlier delegate; the chat listener reads it only when tapped, so it may be set
     * after binding but before a tap.
     */
    fun setOnclickListiner(onClick : OnItemClickedDelegate) {
        this.onClick=    onClick
        }

    /**
     * Every lookup casts directly, so the cell layout must hold each id with the matching view
     * type or holder creation fails.
     */
    private inner class ViewHolder(itemView: View, viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        var timelineView: TimelineView = itemView.findViewById<View>(R.id.timeline) as TimelineView
        var driverphoto: ImageView = itemView.findViewById<View>(R.id.driverphoto) as ImageView

        var text_timeline_date = itemView.findViewById<View>(R.id.text_timeline_date) as TextView
        var text_timeline_title = itemView.findViewById<View>(R.id.text_timeline_title) as TextView

        var address = itemView.findViewById<View>(R.id.address) as TextView

        var driverName = itemView.findViewById<View>(R.id.driverName) as TextView

        var chatbtn = itemView.findViewById<View>(R.id.chat) as Button
        var driver =itemView.findViewById<View>(R.id.driver) as LinearLayout
        /**
         * Set only by positions 2 to 5 when their step is current, and stopped at the start of the
         * next bind of this holder.
         */
        var flash: YoYo.YoYoString? = null

        init {
            // The line shape is fixed once, at creation, from the view type and is not redone on
            // later binds.
            timelineView.initLine(viewType)
        }
    }


}
