/*
 * Shows home feed items as cards, binding each HomeFeedItem and tinting its card. The tint index
 * is given once to the constructor, so every card from one adapter gets the same colour.
 * updateData replaces the list and redraws all rows.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemHomeFeedBinding
import com.zallalor.jalaunapp.models.HomeInfo.HomeFeedItem
import com.zallalor.jalaunapp.utils.Utils

/**
 * colorIndex is fixed for the adapter's life and does not change with row position.
 */
class HomeFeedAdapter(private var colorIndex: Int) :
    RecyclerView.Adapter<HomeFeedAdapter.ViewHolder>() {

    var items: ArrayList<HomeFeedItem>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemHomeFeedBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_home_feed, parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item = items!![position]
        holder.bind(item)
        // Colour is applied after the item is bound, using the adapter-wide index rather than the
        // row position.
        holder.color(colorIndex)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun updateData(items: ArrayList<HomeFeedItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemHomeFeedBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: HomeFeedItem) {

            binding.feed = item
            binding.executePendingBindings()

        }

        fun color(index : Int){
            // Takes element 0 of Utils.getColorPair(index), resolves it as a colour resource, and
            // sets it as the card background.
            binding.root.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(binding.root.resources.getColor(Utils.getColorPair(index)[0]))
        }

    }
}
