/*
 * Lists groups, binding each Group and then choosing the subtitle. For groups the current user
 * belongs to, the subtitle shows the latest message with its sender. Otherwise it shows the group
 * description. updateData supplies the list and redraws every row.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.containsUser
import com.zallalor.jalaunapp.databinding.ItemGroupListBinding
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.userid

class GroupsAdapter :
    RecyclerView.Adapter<GroupsAdapter.ViewHolder>() {

    var items: ArrayList<Group>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemGroupListBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_group_list, parent, false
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

    fun updateData(items: ArrayList<Group>) {
        this.items = items
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemGroupListBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Group) {

            binding.group = item
            // Runs the bindings before the subtitle is set below, so the manual text is the last
            // write to tvGroupSubTitle.
            binding.executePendingBindings()

            // userid() must be non-null here. Example: a member whose latest message is "hi" from
            // a sender named N sees "N: hi"; an empty message, or a user who is not a member,
            // falls back to the description.
            if(item.members.containsUser(userid()!!) && item.latestMessage.message != ""){
                binding.tvGroupSubTitle.text = item.latestMessage.sentby.name + ": " + item.latestMessage.message
            }else{
                binding.tvGroupSubTitle.text = item.description
            }

        }
    }
}
