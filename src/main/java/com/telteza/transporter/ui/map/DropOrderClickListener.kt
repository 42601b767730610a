package com.telteza.transporter.ui.map

import android.view.View
import androidx.core.content.ContextCompat
import com.telteza.transporter.R
import kotlinx.android.synthetic.main.activity_maps.*

/**
 * The drop-off tab: the centre pin now picks the drop-off point (red pin), as the drop-off icon
 * does.
 */
class DropOrderClickListener(private val activity: MapsActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
        activity.selectType = LocationSelectType.dropOff
        activity.pinIcon2.setColorFilter(ContextCompat.getColor(activity, R.color.red))
        activity.droporder.isSelected = true
        activity.sendorder.isSelected = false
    }
}
