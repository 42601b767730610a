/*
 * Lets list rows report clicks: a listener fires with the row's adapter position, on the view
 * given to setClickableRootView if that was called first, otherwise on the whole row.
 */
package com.telteza.transporter.ui.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.telteza.transporter.ui.listners.OnItemClickListener

open class BaseRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var clickableRootView: View? = null
    fun setOnItemClickListener(itemClickListener: OnItemClickListener?) {
        // The root view is read only when the listener is set, so setClickableRootView must come
        // first or the click stays on itemView.
        if (clickableRootView != null) {
            clickableRootView!!.setOnClickListener { v -> itemClickListener?.onItemClick(v, adapterPosition) }
        } else {
            itemView.setOnClickListener { v -> itemClickListener?.onItemClick(v, adapterPosition) }
        }
    }

    fun setClickableRootView(clickableRootView: View) {
        this.clickableRootView = clickableRootView
    }


    fun findViewById(viewId: Int): View {
        return itemView.findViewById<View>(viewId)
    }

}
