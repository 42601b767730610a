/*
 * Shows a list of LocationPlace entries in a RecyclerView as one of three row kinds, chosen from
 * each item's type field: an empty prompt, a loading cell, or a saved-location row with name and
 * address. The empty and loading cells are stretched to the list's measured size, so each one
 * alone fills the visible area. Taps are passed to a delegate registered through
 * setOnClickSavedLocation, which must be set before any row is tapped because the listeners
 * dereference it with !!.
 */
package com.telteza.transporter.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.mapModel.LocationPlace

import java.util.ArrayList

class SavedLocationAdapter(var itemsData: ArrayList<LocationPlace>, var context: Context) :
    RecyclerView.Adapter<SavedLocationAdapter.ViewHolder>() {
    /**
     * Internal view-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private var TYPE_EPMPY: Int = 0
    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    var thisClass = this

    private var onClick: OnItemClickedDelegate? = null
    interface OnItemClickedDelegate {
        fun onLocationSelect(position: Int)
    }

    /**
     * An item whose type is LOADER maps to 2, EMPTY maps to 0, and any other type maps to 1.
     */
    override fun getItemViewType(position: Int): Int {
        val item =itemsData[position]
        if (item.type == CellTypeAdpater.EMPTY) {
            return TYPE_EPMPY
        }
        if (item.type == CellTypeAdpater.LOADER) {
            return TYPE_LOADER
        }
        return TYPE_ITEM
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (viewType == TYPE_EPMPY) {
            val v = vi.inflate(R.layout.empty_cell_location, parent, false)
            // If the parent has not been measured yet, these sizes are 0 and the cell keeps its
            // layout's own size.
            var item_width = parent.measuredWidth
            var item_height = parent.measuredHeight
            v.minimumWidth = item_width //one item
            v.minimumHeight = item_height //one item
            return EmptyHolder(v)
        } else if (viewType == TYPE_LOADER) {
            val v = vi.inflate(R.layout.loading_cell, parent, false)
            var item_width = parent.measuredWidth
            var item_height = parent.measuredHeight
            v.minimumWidth = item_width //one item
            v.minimumHeight = item_height //one item
            return LoaderHolder(v)
        } else {
            val v = vi.inflate(R.layout.saved_location_home_cell, parent, false)
            return ItemHolder(v)
        }
    }

    override fun getItemCount(): Int = itemsData.size
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Errors raised while binding, such as a failed holder cast, are shown as a short toast
        // instead of being thrown; loader rows are not bound at all.
        try {
            if (holder.getItemViewType() == TYPE_EPMPY) {
                holder as EmptyHolder
                holder.txtMessage.text = context.resources.getString(R.string.addsaveloc)
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The empty row reports -1 instead of a list index.
                        onClick!!.onLocationSelect(-1)
                    }
                })
            } else if (holder.getItemViewType() == TYPE_ITEM) {
                val item = itemsData[position]
                holder as ItemHolder
                holder.addressTxt.text = item.address
                holder.nameTxt.text = item.name
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // This position is captured when the row is bound, so it is only current
                        // until the row is bound again.
                        onClick!!.onLocationSelect(position)
                    }
                })
            }
        }catch (ex:Exception){Toast.makeText(context,ex.toString(),Toast.LENGTH_SHORT).show()}
    }

    /**
     * Common base class, so onCreateViewHolder can return any of the three holder kinds, which
     * onBindViewHolder then casts back by view type.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView = view.findViewById<TextView>(R.id.emptyText)
        var container: LinearLayout = view.findViewById<LinearLayout>(R.id.container)
    }

    class ItemHolder(view: View) : ViewHolder(view) {
        var addressTxt: TextView = view.findViewById<TextView>(R.id.addressTxt)
        var nameTxt: TextView = view.findViewById<TextView>(R.id.nameTxt)
        var container: LinearLayout = view.findViewById<LinearLayout>(R.id.container)
    }

    class LoaderHolder(view: View) : ViewHolder(view)

    /**
     * Replaces any delegate set earlier; the new one is used by the next tap on a bound row.
     */
    fun setOnClickSavedLocation(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

}
