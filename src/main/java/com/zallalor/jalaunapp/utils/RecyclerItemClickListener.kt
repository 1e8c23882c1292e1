package com.zallalor.jalaunapp.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives each row attached to recyclerView the handlers for the listeners passed in; they report
 * the row's adapter position and view. A null listener leaves that handler of the row alone.
 */
class RecyclerItemClickListener(
    private val recyclerView: RecyclerView,
    private val clickListener: OnClickListener? = null,
    private val longClickListener: OnLongClickListener? = null
) : RecyclerView.OnChildAttachStateChangeListener {

    interface OnClickListener {
        fun onItemClick(position: Int, view: View)
    }

    interface OnLongClickListener {
        fun onItemLongClick(position: Int, view: View)
    }

    override fun onChildViewAttachedToWindow(view: View) {
        clickListener?.let { listener ->
            view.setOnClickListener {
                // A row that is being removed has no adapter position any more.
                val position = recyclerView.getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, view)
                }
            }
        }
        longClickListener?.let { listener ->
            view.setOnLongClickListener {
                val position = recyclerView.getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(position, view)
                }
                true
            }
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
    }
}
