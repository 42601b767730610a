package com.telteza.transporter.ui.map

import android.view.View
import androidx.core.content.ContextCompat
import com.telteza.transporter.R
import kotlinx.android.synthetic.main.activity_maps.*

/**
 * The pickup tab: the centre pin now picks the pickup point (green pin), as the pickup icon does.
 */
class SendOrderClickListener(private val activity: MapsActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.interactionStateLocations = InteractionState.AUTO_COMPLETE_PICKUP
        activity.selectType = LocationSelectType.pickUp
        activity.pinIcon2.setColorFilter(ContextCompat.getColor(activity, R.color.kellygreen))
        activity.sendorder.isSelected = true
        activity.droporder.isSelected = false
    }
}
