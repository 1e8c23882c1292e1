/*
 * Shows a list of FeedMedia rows in a RecyclerView, each inflated through data binding and tinted
 * by its position. The list lives in items, which updateData replaces and addData extends, and
 * every change redraws the whole list.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemFeedMediaBinding
import com.zallalor.jalaunapp.models.FeedMedia
import com.zallalor.jalaunapp.utils.Utils

class MediaAdapter() :
    RecyclerView.Adapter<MediaAdapter.ViewHolder>() {

    /**
     * Stays null until updateData runs, and getItemCount then reports zero, so no row is bound.
     */
    var items: ArrayList<FeedMedia>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemFeedMediaBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_feed_media,
                parent,
                false
            )

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = items!![position]

        holder.bind(item)
        holder.color()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    class ViewHolder(var binding: ItemFeedMediaBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FeedMedia) {
            binding.media = item
            binding.executePendingBindings()
        }

        fun color() {
            // Index 0 of the pair is the row background and index 1 the group-title background,
            // both picked from the row's adapter position.
            binding.rootView.setBackgroundResource(Utils.getColorPair(adapterPosition)[0])
            binding.tvGroupTitle.setBackgroundResource(Utils.getColorPair(adapterPosition)[1])
        }
    }

    fun updateData(items: ArrayList<FeedMedia>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Appends to the list that updateData installed, so updateData must run first.
     */
    fun addData(items: ArrayList<FeedMedia>) {
        this.items!!.addAll(items)
        notifyDataSetChanged()
    }
}
