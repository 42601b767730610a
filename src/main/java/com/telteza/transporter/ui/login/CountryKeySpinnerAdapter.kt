/*
 * Supplies country key strings to a spinner and draws closed rows and drop-down rows the same way
 * through getCustomView. The superclass is constructed with no items, so the count, items and ids
 * all come from countryItemList.
 */
package com.telteza.transporter.ui.login

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class CountryKeySpinnerAdapter(context: Context, val resource: Int, val countryItemList: List<String>) :
    ArrayAdapter<String>(context, resource) {
    companion object {
        /**
         * Shared by every instance and refreshed from the context each time a row is inflated; it
         * is read only right after being set.
         */
        private var inflater: LayoutInflater? = null
    }

    /**
     * Overridden because the superclass holds no items and would report zero.
     */
    override fun getCount(): Int {
        return countryItemList.size
    }

    override fun getItem(position: Int): String? {
        return countryItemList[position]
    }

    /**
     * Ids are positions, so the third row has id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    /**
     * Used for both closed and drop-down rows. New rows are inflated from resource, a TextView,
     * without being attached to parent; each row shows countryItemList[position].
     */
    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // A recycled row is reused as is, so only rows without a view to recycle are inflated.
        if (convertView == null) {
            inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater!!.inflate(resource, parent, false)
        }
        (convertView as TextView).text = countryItemList[position]
        return convertView
    }
}
