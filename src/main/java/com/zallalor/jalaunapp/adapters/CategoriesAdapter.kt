/*
 * Shows category names as a RecyclerView list, each row with an image and a colour pair picked by
 * row position. updateData takes a name-to-image-resource map, keeps it, and builds the row list
 * from its keys; onBindViewHolder then reads both to fill the row.
 */
package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemCategoryBinding
import com.zallalor.jalaunapp.utils.Utils

class CategoriesAdapter :
    RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

    /**
     * Row order follows the HashMap's key iteration order, which is not insertion order.
     */
    var items: ArrayList<String>? = null
    var categoryMap: HashMap<String, Int> = hashMapOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemCategoryBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_category, parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item = items!![position]
        // Cannot miss a key, because items is built from this same map's keys in updateData.
        val imageId = categoryMap[items!![position]]!!
        holder.bind(item, imageId)
        holder.color()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Must run before any row is bound, since onBindViewHolder non-null asserts items.
     */
    fun updateData(map: HashMap<String, Int>) {
        this.items = ArrayList(map.keys)
        this.categoryMap = map
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemCategoryBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: String, imageRes: Int) {

            binding.category = item
            binding.executePendingBindings()

            binding.tvGroupImage.setImageResource(imageRes)
        }

        fun color() {

            // Index 0 of the pair styles the row background and index 1 the title, so neighbouring
            // positions can get different colours.
            binding.rootView.setBackgroundResource(Utils.getColorPair(adapterPosition)[0])
            binding.tvGroupTitle.setBackgroundResource(Utils.getColorPair(adapterPosition)[1])
        }
    }
}
