/*
 * Lists group announcement messages, binding each Message to its row and then writing a relative
 * time into the row's time view. Data arrives only through updateData, which replaces the list and
 * redraws all rows.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemGroupAnnouncementBinding
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.utils.Utils

class GroupAnnouncementAdapter :
    RecyclerView.Adapter<GroupAnnouncementAdapter.ViewHolder>() {

    var items: ArrayList<Message>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemGroupAnnouncementBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_group_announcement, parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Reached only after updateData, since getItemCount is 0 while items is null.
        val item = items!![position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun updateData(items: ArrayList<Message>) {
        this.items = items
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemGroupAnnouncementBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Message) {

            binding.message = item
            // Runs the pending bindings first, so the time text set next is the last write to
            // tvTime and stays.
            binding.executePendingBindings()
            // timestamp must be non-null for every message, or the assertion throws; the view is
            // looked up by id on every bind.
            binding.root.findViewById<TextView>(R.id.tvTime).text = Utils.dateToPastTenseString(item.timestamp!!)

        }

    }
}
