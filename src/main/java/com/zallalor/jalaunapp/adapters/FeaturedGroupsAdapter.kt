/*
 * Shows a list of Group objects, each bound through data binding and tinted by its row position.
 * updateData swaps in a new list and redraws every row, and getItemCount reports zero until that
 * first call.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemFeaturedGroupBinding
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.utils.Utils

class FeaturedGroupsAdapter :
    RecyclerView.Adapter<FeaturedGroupsAdapter.ViewHolder>() {

    var items: ArrayList<Group>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemFeaturedGroupBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_featured_group, parent, false
        )
        return ViewHolder(
            binding
        )
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Non-null assertion relies on updateData having run; until then getItemCount returns 0,
        // so this is not reached.
        val item = items!![position]
        holder.bind(item)
        holder.color()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun updateData(items: ArrayList<Group>) {
        // Keeps the caller's list itself, so later changes made to it by the caller show up on the
        // next bind.
        this.items = items
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemFeaturedGroupBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Group) {

            binding.group = item
            // Applies the binding now rather than on the next frame, so the row has its final
            // content before color() styles it.
            binding.executePendingBindings()

        }

        fun color() {
            // Uses adapterPosition at bind time, so the same position always gets the same
            // background and title pair.
            binding.rootView.setBackgroundResource(Utils.getColorPair(adapterPosition)[0])
            binding.tvGroupTitle.setBackgroundResource(Utils.getColorPair(adapterPosition)[1])
        }
    }
}
