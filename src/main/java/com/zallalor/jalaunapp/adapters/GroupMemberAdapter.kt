/*
 * Shows group members as a plain RecyclerView list, each User set on the row binding. updateData
 * replaces the list and redraws all rows.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemGroupMemberBinding
import com.zallalor.jalaunapp.models.User

class GroupMemberAdapter :
    RecyclerView.Adapter<GroupMemberAdapter.ViewHolder>() {

    /**
     * Stays null until updateData, during which getItemCount returns 0.
     */
    var items: ArrayList<User>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemGroupMemberBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_group_member, parent, false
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

    fun updateData(items: ArrayList<User>) {
        // Stores the caller's list without copying it.
        this.items = items
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemGroupMemberBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: User) {

            binding.user = item
            // Forces the bound values onto the views at once, so recycled rows do not show the
            // previous user for a frame.
            binding.executePendingBindings()

        }

    }
}
