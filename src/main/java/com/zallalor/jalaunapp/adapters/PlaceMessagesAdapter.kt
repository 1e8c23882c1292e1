/*
 * Holds a list of place rooms that stays null, and shows nothing, until updateData is called. Each
 * bind assigns the room and flushes pending bindings, so a recycled row shows its new room at
 * once.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemPlaceRoomMessageBinding
import com.zallalor.jalaunapp.models.PlaceRoom

/**
 * Lists the message rooms of a place, each bound through the placeroom variable.
 */
class PlaceMessagesAdapter :
    RecyclerView.Adapter<PlaceMessagesAdapter.ViewHolder>() {

    var items: ArrayList<PlaceRoom>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemPlaceRoomMessageBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_place_room_message, parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Only called for positions below getItemCount, which is 0 while items is null.
        val item = items!![position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun updateData(items: ArrayList<PlaceRoom>) {
        // The list is kept by reference and the whole list is redrawn.
        this.items = items
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemPlaceRoomMessageBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: PlaceRoom) {

            binding.placeroom = item
            binding.executePendingBindings()

        }
    }
}
