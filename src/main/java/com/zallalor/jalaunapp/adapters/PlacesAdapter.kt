/*
 * Rows are inflated from item_place_list, and the list stays null and empty until updateData
 * supplies it. Each bind sets the place variable and flushes the bindings. It then loads the first
 * picture through loadImage, or clears the view back to the placeholder when the place has none.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemPlaceListBinding
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.Place
import com.zallalor.jalaunapp.utils.GlideApp

/**
 * Lists places with their first picture; a place without pictures shows the placeholder.
 */
class PlacesAdapter :
    RecyclerView.Adapter<PlacesAdapter.ViewHolder>() {

    var items: ArrayList<Place>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemPlaceListBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_place_list, parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item = items!![position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun updateData(items: ArrayList<Place>) {
        this.items = items
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemPlaceListBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Place) {

            binding.place = item
            // executePendingBindings applies the new place now rather than on the next frame.
            binding.executePendingBindings()

            if (item.images.isNotEmpty()) {
                // For example, id p1 with first image a.jpg loads placeImages/p1/a.jpg; later
                // images are ignored here.
                loadImage("placeImages/${item.id}/${item.images[0]}", binding.ivImage)
            } else {
                // Cancels a load still running for the place this row showed before.
                GlideApp.with(binding.ivImage).clear(binding.ivImage)
                binding.ivImage.setImageResource(R.drawable.bg_image)
            }
        }
    }
}
